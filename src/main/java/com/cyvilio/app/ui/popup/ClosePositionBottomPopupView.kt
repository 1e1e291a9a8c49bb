/*
 * Shows a bottom sheet for closing some or all of a perpetual position at a limit or market price.
 * The caller passes the position and the latest market data through the chained setters, and
 * onCreate copies both into the views. Any edit to the price or quantity field recomputes the
 * estimated profit or loss. The percent buttons write a share of the held amount into the quantity
 * field, which also triggers that estimate. Commit checks the inputs, dismisses the sheet and
 * passes the chosen values to confirmCallback.
 */
package com.cyvilio.app.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import toast.ToastUtils
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.api.SwapPositionApi
import com.cyvilio.widget.layout.SettingBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.BottomPopupView
import format.DecimalFormatter
import action.ClickBindable
import app.trade.model.PriceType

class ClosePositionBottomPopupView(context: Context) : BottomPopupView(context),
    ClickBindable {

    /**
     * Set through setPosition and setBitData; onCreate reads them once, so both setters have to
     * run before the popup builds its content, and later calls won't refresh the views.
     */
    private var position: SwapPositionApi.Bean? = null
    private var bitData: HomeDataApi.BitData? = null
    /**
     * Receives the position, the parsed quantity, the price (0.0 when left empty in market mode)
     * and the type string of the PriceType selected at commit time.
     */
    var confirmCallback: ((SwapPositionApi.Bean?, openBuyCount: Double, orderPrice: Double, type: String) -> Unit)? = null

    private val tradeTypeView: TextView? by lazy { findViewById(R.id.tv_trade_type) }
    private val nameTitleView: TextView? by lazy { findViewById(R.id.tv_name_title) }
    private val leverView: TextView? by lazy { findViewById(R.id.tv_lever) }
    private val openPriceView: TextView? by lazy { findViewById(R.id.tv_open_position_price) }
    private val markPriceView: TextView? by lazy { findViewById(R.id.tv_mark_price) }
    private val priceTypeView: TextView? by lazy { findViewById(R.id.tv_price_type) }
    private val marketPriceInput: EditText? by lazy { findViewById(R.id.et_market_price) }
    private val positionAmountInput: EditText? by lazy { findViewById(R.id.et_position_amount) }
    private val positionCountInput: EditText? by lazy { findViewById(R.id.et_position_count) }
    private val profitAndLossBar: SettingBar? by lazy { findViewById(R.id.bar_profit_and_loss) }
    private val percent10View: TextView? by lazy { findViewById(R.id.tv_option_percent_10) }
    private val percent25View: TextView? by lazy { findViewById(R.id.tv_option_percent_25) }
    private val percent50View: TextView? by lazy { findViewById(R.id.tv_option_percent_50) }
    private val percent75View: TextView? by lazy { findViewById(R.id.tv_option_percent_75) }
    private val percent100View: TextView? by lazy { findViewById(R.id.tv_option_percent_100) }

    /**
     * Starts in limit mode, which matches the market-price field being hidden at the end of
     * onCreate.
     */
    private var priceType = PriceType.PRICE_TYPE_LIMIT


    override fun onCreate() {
        // Routes the five percent options and the commit button to this popup's onClick through
        // the ClickBindable helpers below.
        setOnClickListener(
            R.id.tv_option_percent_10,
            R.id.tv_option_percent_25,
            R.id.tv_option_percent_50,
            R.id.tv_option_percent_75,
            R.id.tv_option_percent_100,
            R.id.btn_commit
        )

        // Toggles between limit and market and shows or hides the market-price field to match; any
        // other PriceType is left as is, but the label is still rewritten from priceType.
        findViewById<View>(R.id.tv_price_type)?.setOnClickListener {
            when (priceType) {
                PriceType.PRICE_TYPE_MARKET -> {
                    priceType = PriceType.PRICE_TYPE_LIMIT
                    marketPriceInput?.isGone = true
                }

                PriceType.PRICE_TYPE_LIMIT -> {
                    priceType = PriceType.PRICE_TYPE_MARKET
                    marketPriceInput?.isVisible = true
                }

                else -> Unit
            }
            priceTypeView?.text = resources.getString(priceType.label)
        }

        // Both watchers call updateProfitAndLoss, so the estimate follows typing, percent
        // selection and the setText calls made later in onCreate.
        positionAmountInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                updateProfitAndLoss()
            }
        })

        positionCountInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                updateProfitAndLoss()
            }

        })
        // Any direction other than "buy", including a null position, is shown as a sell in the red
        // color.
        if ("buy" == position?.direction) {
            tradeTypeView?.text = resources.getString(R.string.buy)
            tradeTypeView?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.common_theme_color,
                    null
                )
            )
        } else {
            tradeTypeView?.text = resources.getString(R.string.sell)
            tradeTypeView?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.common_red_color_ff4757,
                    null
                )
            )
        }

        nameTitleView?.text = "${position?.symbolName} ${resources.getString(R.string.perpetual)}"
        leverView?.text = "${position?.leverRate}X"
        openPriceView?.text = "${position?.openPrice} USDT"
        // The price field is seeded with the current market price rounded to two decimals, and the
        // quantity field with the full held amount, so the first estimate uses the whole position.
        markPriceView?.text = bitData?.price.toString()
        positionAmountInput?.hint = "${resources.getString(R.string.price)}(USDT)"
        positionAmountInput?.setText(bitData?.price?.let { DecimalFormatter.format(it, 2) })
        positionCountInput?.setText(position?.amount)
        priceTypeView?.text = resources.getString(priceType.label)
        marketPriceInput?.isGone = true

        // Run once more after every field is set, so the profit bar is filled even if the watchers
        // returned early.
        updateProfitAndLoss()
    }

    override fun getImplLayoutId(): Int = R.layout.popup_bottom_close_position

    /**
     * The four ClickBindable members all delegate to ClickHelper with this popup as the target
     * view.
     */
    override fun bindClickIds(l: View.OnClickListener?, @IdRes vararg ids: Int) {
        ClickBindable.ClickHelper.bindClickIds(this, l, ids)
    }

    override fun bindClickViews(l: View.OnClickListener?, vararg views: View?) {
        ClickBindable.ClickHelper.bindClickViews(this, l, views)
    }

    override fun setOnClickListener(vararg views: View?) {
        ClickBindable.ClickHelper.bindViews(this, views)
    }

    override fun setOnClickListener(@IdRes vararg ids: Int) {
        ClickBindable.ClickHelper.bindIds(this, ids)
    }

    @SuppressLint("RestrictedApi")
    private fun submitOrder() {
        // The quantity must always parse as a number; the price may fail to parse only in market
        // mode.
        val quantityStr = positionCountInput?.text.toString()
        if (quantityStr.toDoubleOrNull() == null) {
            ToastUtils.show(R.string.common_finish_input)
            return
        }
        val priceStr = positionAmountInput?.text.toString()
        if (priceStr.toDoubleOrNull() == null && priceType == PriceType.PRICE_TYPE_LIMIT) {
            ToastUtils.show(R.string.common_finish_input)
            return
        }
        // An empty price (market order) is passed on as 0.0
        val price = priceStr.toDoubleOrNull() ?: 0.0

        // The callback runs inside dismissWith, so the sheet is closed before the caller acts on
        // the values.
        dismissWith {
            confirmCallback?.invoke(
                position,
                quantityStr.toDouble(),
                price,
                priceType.type
            )
        }
    }

    /**
     * Returns this so it can be chained with setPosition before the popup is shown.
     */
    fun setBitData(bitData: HomeDataApi.BitData): ClosePositionBottomPopupView {
        this.bitData = bitData
        return this
    }

    fun setPosition(position: SwapPositionApi.Bean): ClosePositionBottomPopupView {
        this.position = position
        return this
    }

    private fun selectPercent(view: View) {
        // Only the tapped option stays selected; the other four are cleared.
        percent10View?.isSelected = view == percent10View
        percent25View?.isSelected = view == percent25View
        percent50View?.isSelected = view == percent50View
        percent75View?.isSelected = view == percent75View
        percent100View?.isSelected = view == percent100View

        // Any view other than the first four, in practice the 100% option, maps to 1.0.
        val percent = when (view) {
            percent10View -> 0.1
            percent25View -> 0.25
            percent50View -> 0.5
            percent75View -> 0.75
            else -> 1.0
        }

        // For example, a held amount of "3" with the 25% option gives 0.75, which is formatted to
        // four decimals. A null or non-numeric amount leads to null and the text is set from null.
        val count = position?.amount?.toDouble()?.run { percent * this }

        positionCountInput?.setText(count?.run { DecimalFormatter.format(this, 4) })

    }

    // Estimated profit or loss of closing at the entered price: long gains when price rises, short when it falls
    private fun updateProfitAndLoss() {
        // Returns without touching the bar, so the last displayed value stays until both inputs
        // parse again.
        if (position == null || bitData == null) return

        val positionCountStr = positionCountInput?.text.toString()
        val positionAmountStr = positionAmountInput?.text.toString()
        if (positionCountStr.toDoubleOrNull() == null || positionAmountStr.toDoubleOrNull() == null) return

        val quantity = positionCountStr.toDouble()
        val price = positionAmountStr.toDouble()

        // Long: (price - openPrice) * quantity, so opening at 100, closing at 110 with quantity 2
        // gives 20. Short: (openPrice - price) * quantity, so the same numbers give -20.
        val profitAndLoss = if ("buy" == position?.direction) {
            ((price - position?.openPrice?.toDouble()!!) * quantity)
        } else {
            position?.openPrice?.run { this.toDouble() - price } ?.run {
                this * quantity
            }
        }

        // The result is shown with three decimals and a USDT suffix.
        profitAndLossBar?.setRightText("${profitAndLoss?.run { DecimalFormatter.format(this, 3) } } USDT"
            )
    }

    /**
     * Only the ids bound in onCreate reach here; any other id is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_option_percent_10,
            R.id.tv_option_percent_25,
            R.id.tv_option_percent_50,
            R.id.tv_option_percent_75,
            R.id.tv_option_percent_100 -> {
                selectPercent(v)
            }

            R.id.btn_commit -> {
                submitOrder()
            }
        }
    }

}
