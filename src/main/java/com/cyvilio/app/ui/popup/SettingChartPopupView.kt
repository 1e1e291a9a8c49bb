/*
 * Shows a popup with two groups of toggle text views: main-chart indicators (MA, BOOL) and
 * sub-chart indicators (MACD, KDJ, RSI, WR). onCreate binds clicks on all six views to onClick.
 * Each click clears the other views in the tapped view's group, flips the tapped view's selected
 * state, and reports the indicator type with its new state to that group's listener. The listeners
 * are read only at click time, so they can be set directly or through the chaining with* methods
 * at any point before the user taps.
 */
package com.cyvilio.app.ui.popup

import action.ClickBindable
import android.content.Context
import android.view.View
import android.widget.TextView
import com.kes.exe.mooex.R
import com.lxj.xpopup.impl.PartShadowPopupView
import app.trade.model.MainIndicatorType
import app.trade.model.SubIndicatorType

class SettingChartPopupView(context: Context) : PartShadowPopupView(context), ClickBindable {

    /**
     * Each view is looked up on first use, which is the setOnClickListener call in onCreate. The
     * views are nullable, so every use below goes through a safe call.
     */
    private val mainMaView: TextView? by lazy { findViewById<TextView>(R.id.tv_main_chart_ma) }
    private val mainBoolView: TextView? by lazy { findViewById<TextView>(R.id.tv_main_chart_bool) }
    private val subMacdView: TextView? by lazy { findViewById<TextView>(R.id.tv_sub_chart_macd) }
    private val subKdjView: TextView? by lazy { findViewById<TextView>(R.id.tv_sub_chart_kdj) }
    private val subRsiView: TextView? by lazy { findViewById<TextView>(R.id.tv_sub_chart_rsi) }
    private val subWrView: TextView? by lazy { findViewById<TextView>(R.id.tv_sub_chart_wr) }
    /**
     * Receives the indicator and its state after the toggle: true if the tap selected it, false if
     * the tap deselected it. While this is null, clicks still change the views but report nothing.
     */
    var mainTypeListener: ((MainIndicatorType, Boolean) -> Unit)? = null
    var subTypeListener: ((SubIndicatorType, Boolean) -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_chart_setting_view
    }

    override fun onCreate() {
        setOnClickListener(mainMaView, mainBoolView, subMacdView, subKdjView, subRsiView, subWrView)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Main and sub indicators are each selected exclusively within their own group
        if (view == mainMaView) {
            mainBoolView?.isSelected = false
            // This branch is reached only when the clicked view equals a non-null mainMaView, so
            // the !! cannot throw here.
            mainMaView?.isSelected = !mainMaView?.isSelected!!
            // Example: with both main views unselected, a tap on MA reports (MAIN_TYPE_MA, true).
            // A second tap reports (MAIN_TYPE_MA, false), leaving no main indicator selected.
            // Clearing BOOL is never reported.
            mainTypeListener?.invoke(MainIndicatorType.MAIN_TYPE_MA, mainMaView?.isSelected!!)
        } else if (view == mainBoolView) {
            mainMaView?.isSelected = false
            mainBoolView?.isSelected = !mainBoolView?.isSelected!!
            mainTypeListener?.invoke(MainIndicatorType.MAIN_TYPE_BOOL, mainBoolView?.isSelected!!)
        } else if (view == subMacdView) {
            // The other three sub views are cleared first, so after a tap at most one sub
            // indicator is selected. Only the tapped view's new state is passed to
            // subTypeListener.
            subKdjView?.isSelected = false
            subRsiView?.isSelected = false
            subWrView?.isSelected = false
            subMacdView?.isSelected = !subMacdView?.isSelected!!
            subTypeListener?.invoke(SubIndicatorType.SUB_TYPE_MACD, subMacdView?.isSelected!!)
        } else if (view == subKdjView) {
            subMacdView?.isSelected = false
            subRsiView?.isSelected = false
            subWrView?.isSelected = false
            subKdjView?.isSelected = !subKdjView?.isSelected!!
            subTypeListener?.invoke(SubIndicatorType.SUB_TYPE_KDJ, subKdjView?.isSelected!!)
        } else if (view == subRsiView) {
            subMacdView?.isSelected = false
            subKdjView?.isSelected = false
            subWrView?.isSelected = false
            subRsiView?.isSelected = !subRsiView?.isSelected!!
            subTypeListener?.invoke(SubIndicatorType.SUB_TYPE_RSI, subRsiView?.isSelected!!)
        } else if (view == subWrView) {
            subMacdView?.isSelected = false
            subKdjView?.isSelected = false
            subRsiView?.isSelected = false
            subWrView?.isSelected = !subWrView?.isSelected!!
            subTypeListener?.invoke(SubIndicatorType.SUB_TYPE_WR, subWrView?.isSelected!!)
        }
    }

    /**
     * Replaces any earlier main listener and returns this, so both with* calls can be chained onto
     * the constructor.
     */
    fun withMainTypeListener(chartViewMainType: ((MainIndicatorType, Boolean) -> Unit)): SettingChartPopupView {
        mainTypeListener = chartViewMainType
        return this
    }

    fun withSubTypeListener(chartViewSubType: ((SubIndicatorType, Boolean) -> Unit)): SettingChartPopupView {
        subTypeListener = chartViewSubType
        return this
    }
}
