/*
 * Shows a centered dialog that confirms a spot order before it is placed. Callers set the order
 * details through chained with* calls, and onCreate writes them as right-hand text into five
 * SettingBar rows. The direction row shows the localized buy or sell word plus the symbol, passed
 * to SpanHelper.highlight with the theme color for a buy and the red color otherwise. The confirm
 * button dismisses the dialog and only then runs confirmCallback, while the title bar's left view
 * just dismisses it.
 */
package com.cyvilio.app.ui.popup

import action.ClickBindable
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.core.content.res.ResourcesCompat
import aop.SingleClick
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.widget.layout.SettingBar
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.CenterPopupView
import app.trade.model.TradeType
import util.SpanHelper

/**
 * Order confirmation dialog. The fields are copied into the bars only in onCreate, so every with* call
 * must come before that.
 */
class SpotOrderPopupView(context: Context) : CenterPopupView(context), ClickBindable {

    /**
     * May stay null. In that case symbol is null, and the string concatenations below render the
     * literal text "null" in the count and direction rows.
     */
    private var bitData: HomeDataApi.BitData? = null
    private var tradeType: TradeType = TradeType.TRADE_TYPE_BUY
    /**
     * Shown unchanged in the entrust type row, so the empty default leaves that row blank.
     */
    private var entrustType: String = ""
    private var price: Double = 0.toDouble()
    private var count: Double = 0.toDouble()
    private var amount: Double = 0.toDouble()
    /**
     * If this is null, the confirm button only closes the dialog.
     */
    var confirmCallback: (() -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_center_spot_confirm_order
    }

    override fun onCreate() {
        setOnClickListener(R.id.btn_confirm)
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        if (titleBar != null) {
            // This path calls plain dismiss(), so closing from the title bar never invokes
            // confirmCallback.
            titleBar.leftView.setOnClickListener { dismiss() }
        }
        val directionBar = findViewById<SettingBar>(R.id.bar_direction)
        val entrustTypeBar = findViewById<SettingBar>(R.id.bar_entrust_type)
        val priceBar = findViewById<SettingBar>(R.id.bar_order_price)
        val orderCountBar = findViewById<SettingBar>(R.id.bar_order_count)
        val orderAmountBar = findViewById<SettingBar>(R.id.bar_order_amount)
        val targetSymbol = bitData?.symbol
        // Takes the base asset as the text before the first "/". For example, "BTC/USDT" gives
        // "BTC", so a count of 0.5 is shown as "0.5BTC". A symbol without "/" is used whole.
        val symbol = targetSymbol?.substringBefore("/")
        entrustTypeBar?.setRightText(entrustType)
        // Plain decimals: Double.toString would show 0.0001 as "1.0E-4".
        priceBar?.setRightText(price.toBigDecimal().toPlainString())
        orderCountBar?.setRightText(count.toBigDecimal().toPlainString() + symbol)
        // The quote suffix is fixed to "USDT" whatever the symbol is, and the amount is formatted
        // with Double.toString rather than toPlainString.
        orderAmountBar?.setRightText(amount.toString() + "USDT")
        // Any trade type other than TRADE_TYPE_BUY falls into the sell branch.
        if (tradeType == TradeType.TRADE_TYPE_BUY) {
            val title = resources.getString(R.string.buy)
            val content: String = title + " " + bitData?.symbol
            val extraTitle = title
            // For a buy of "BTC/USDT", content is the buy word, a space, then "BTC/USDT", and the
            // buy word alone is passed as the part to highlight.
            directionBar?.setRightText(
                SpanHelper.highlight(
                    content,
                    extraTitle,
                    ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
                )
            )
        } else {
            val title = resources.getString(R.string.sell)
            val content: String = title + " " + bitData?.symbol
            val extraTitle = title
            directionBar?.setRightText(
                SpanHelper.highlight(
                    content,
                    extraTitle,
                    ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
                )
            )
        }
    }

    @SingleClick
    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id == R.id.btn_confirm) {
            dismissWithCallback()
        }
    }

    @SuppressLint("RestrictedApi")
    fun dismissWithCallback() {
        // The confirm action is deferred through dismissWith, so it starts from the dismissal
        // rather than while the dialog is still open.
        dismissWith { confirmCallback?.invoke() }
    }

    /**
     * Rendered with toPlainString, so a price of 0.0001 appears as "0.0001".
     */
    fun withPrice(price: Double): SpotOrderPopupView {
        this.price = price
        return this
    }

    fun withAmount(amount: Double): SpotOrderPopupView {
        this.amount = amount
        return this
    }

    fun withCount(count: Double): SpotOrderPopupView {
        this.count = count
        return this
    }

    fun withTradeType(tradeType: TradeType): SpotOrderPopupView {
        this.tradeType = tradeType
        return this
    }

    fun withEntrustType(entrust: String): SpotOrderPopupView {
        this.entrustType = entrust
        return this
    }

    /**
     * Passing null is accepted here and leads to the "null" text described at the bitData field.
     */
    fun withBitData(bitData: HomeDataApi.BitData?): SpotOrderPopupView {
        this.bitData = bitData
        return this
    }
}
