/*
 * Lets the user choose an integer leverage with a slider or plus and minus buttons, and reports it
 * through listener once the sheet has dismissed. The chained setters only store values; onCreate
 * copies leverage, maxValue and tickCount into the seek bar and label. From then on, onSeeking and
 * onClick keep leverage, the label and the slider in step. minValue is read only by the reduce
 * button.
 */
package com.cyvilio.app.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import report.ErrorReporter
import com.lxj.xpopup.core.BottomPopupView
import com.warkiz.widget.IndicatorSeekBar
import action.ClickBindable
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import com.kes.exe.mooex.R

/**
 * Bottom sheet for picking an integer leverage with the slider or the ±1 buttons. The setters
 * chain, but onCreate reads their values only once, so later calls do not reach the seek bar or the
 * label.
 */
class AdjustLeverageBottomPopupView(context: Context) : BottomPopupView(context), OnSeekChangeListener,
    ClickBindable {
    /**
     * The one value that the slider, both buttons and the label share, and the one sent on commit.
     */
    private var leverage = 0
    private var minValue = 0f
    private var maxValue = 100f
    private var tickCount = 5

    private var seekBar: IndicatorSeekBar? = null
    private var leverValueView: TextView? = null
    var listener: ((Int) -> Unit)? = null

    override fun onCreate() {
        leverValueView =
            findViewById(R.id.tv_lever_value)
        seekBar = findViewById(R.id.seekBar)

        leverValueView?.text = "${leverage}x"
        // The seek bar's max is set to maxValue, so the scaling in onSeeking maps progress onto
        // itself; with maxValue 100, progress 40 stays 40.
        seekBar?.setMax(maxValue)
        seekBar?.setTickCount(tickCount)
        seekBar?.setProgress(leverage)
        seekBar?.setOnSeekChangeListener(this)

        // All three buttons route into onClick through ClickBindable.
        setOnClickListener(
            R.id.btn_reduce,
            R.id.btn_add,
            R.id.btn_commit
        )
    }

    fun setLeverValue(leverValue: Int): AdjustLeverageBottomPopupView {
        this.leverage = leverValue
        return this
    }

    fun setMaxValue(maxValue: Float): AdjustLeverageBottomPopupView {
        this.maxValue = maxValue
        return this
    }

    fun setMinValue(minValue: Float): AdjustLeverageBottomPopupView {
        this.minValue = minValue
        return this
    }

    fun setTickCount(tickCount: Int): AdjustLeverageBottomPopupView {
        this.tickCount = tickCount
        return this
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_bottom_adjust_leveryage
    }

    override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {

    }

    /**
     * Only user drags change leverage. The progress ratio is scaled to maxValue and truncated, so
     * progressFloat 50 over seekBar.max 100 with maxValue 125 gives 62.
     */
    override fun onSeeking(seekParams: SeekParams) {
        ErrorReporter.log("**** onSeeking ****  progressFloat:  ${seekParams.progressFloat} /  progress:  ${seekParams.progress}")
        if (seekParams.fromUser) {
            leverage =
                ((seekParams.progressFloat / seekParams.seekBar.max) * maxValue).toInt()
            leverValueView?.text = "${leverage}x"
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_commit -> {
                dismissWith {
                    listener?.invoke(leverage)
                }
                // Returning here skips the label and seek bar refresh below, which only the step
                // buttons need.
                return
            }

            R.id.btn_add -> {
                // Steps stop at the bounds: with maxValue 125 and leverage 125, add does nothing,
                // and reduce stops once leverage reaches minValue.
                if (leverage < maxValue) leverage++
            }

            R.id.btn_reduce -> {
                if (leverage > minValue) leverage--
            }

            else -> return
        }
        leverValueView?.text = "${leverage}x"
        // Keeps the slider under the new value; onSeeking rewrites leverage only when fromUser is
        // set, so this call does not feed back into it.
        seekBar?.setProgress(leverage)
    }

}
