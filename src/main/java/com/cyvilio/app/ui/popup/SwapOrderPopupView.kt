/*
 * Shows a centred confirmation dialog for a contract order, filled from values that chained
 * setters store in fields before onCreate runs. onCreate reads those fields once, builds a
 * coloured title from trade direction, leverage and symbol, and fills the setting rows, hiding the
 * cost and liquidation rows when their values are near zero. A tap on the confirm button goes
 * through onClick to confirmAndDismiss, which closes the popup and then calls confirmListener,
 * while the title bar's left view only closes it.
 */
package com.cyvilio.app.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import action.ClickBindable
import aop.SingleClick
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.widget.layout.SettingBar
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.CenterPopupView
import util.SpanHelper
import app.trade.model.TradeType

/**
 * 合约下单确认弹窗。
 * - 点击标题栏左侧按钮关闭
 * - 点击确认按钮关闭并回调确认监听
 */
class SwapOrderPopupView(context: Context) : CenterPopupView(context), ClickBindable {
    /**
     * These fields are read only in onCreate; the setters return this so calls can be chained.
     */
    private var orderCount = 0.0
    private var amount = 0.0
    private var orderCost = 0.0
    private var liquidationPrice = 0.0
    private var leverage = 0
    private var tradeType: TradeType = TradeType.TRADE_TYPE_BUY
    private var entrustType: String = ""
    private var price: String = ""

    /**
     * Supplies the symbol used for the title and coin unit, and the current price row.
     */
    private var bitData: HomeDataApi.BitData? = null

    /**
     * Called only from confirmAndDismiss, inside the dismiss callback, so it runs after the popup
     * has closed.
     */
    var confirmListener: (() -> Unit)? = null

    override fun onCreate() {
        setOnClickListener(R.id.btn_confirm)
        // 设置标题栏返回按钮（如果没有，将忽略）
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        // The title bar is optional in the layout, so the safe calls skip the back handler when it
        // is absent.
        titleBar?.leftView?.setOnClickListener { dismiss() }

        val tvName = findViewById<TextView>(R.id.tv_name)
        val barEntrustType = findViewById<SettingBar>(R.id.bar_entrust_type)
        val barOpenPrice = findViewById<SettingBar>(R.id.bar_open_price)
        val barCurPrice = findViewById<SettingBar>(R.id.bar_cur_price)
        val barOrderCount = findViewById<SettingBar>(R.id.bar_order_count)
        val barOrderCost = findViewById<SettingBar>(R.id.bar_order_cost)
        val barOrderLiquidation = findViewById<SettingBar>(R.id.bar_order_liquidation)
        // For a symbol such as BTC/USDT this gives BTC; a symbol with no slash is kept whole.
        val coinName = bitData?.symbol?.substringBefore("/")
        // With label text L and leverage 20 this yields L·20X, which is later highlighted inside
        // the full name.
        val leverageStr = "${resources.getString(tradeType.label)}·${leverage}X"
        val contractCode = bitData?.symbol
        val contractName = "$leverageStr $contractCode"
        // Every trade type other than BUY takes the else branch, with red highlighting and the
        // close-price label.
        if (tradeType == TradeType.TRADE_TYPE_BUY) {
            tvName?.text = SpanHelper.highlight(
                contractName,
                leverageStr,
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
            barOpenPrice?.setLeftText(R.string.entry_price)
        } else {
            tvName?.text = SpanHelper.highlight(
                contractName,
                leverageStr,
                ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
            )
            barOpenPrice?.setLeftText(R.string.close_price)
        }
        barEntrustType?.setRightText(entrustType)
        barOpenPrice?.setRightText(price)
        barCurPrice?.setRightText(bitData?.price.toString())
        barOrderCount?.setRightText("$orderCount$coinName")
        // Costs under 0.000001, including zero and negatives, hide the row; 12.5 shows as
        // 12.5USDT.
        if (orderCost < 0.000001) {
            barOrderCost?.visibility = GONE
        } else {
            barOrderCost?.visibility = VISIBLE
            barOrderCost?.setRightText("${orderCost}USDT")
        }
        // The same threshold applies here: a liquidation price of 0.0 hides the row.
        if (liquidationPrice < 0.000001) {
            barOrderLiquidation?.visibility = GONE
        } else {
            barOrderLiquidation?.visibility = VISIBLE
            barOrderLiquidation?.setRightText("${liquidationPrice}USDT")
        }
    }

    @SuppressLint("RestrictedApi")
    fun confirmAndDismiss() {
        // The listener is passed as the dismissWith callback rather than invoked first, so callers
        // act once the dialog is gone.
        dismissWith {
            confirmListener?.invoke()
        }
    }

    fun setAmount(amount: Double): SwapOrderPopupView {
        this.amount = amount
        return this
    }

    fun setBitData(bitData: HomeDataApi.BitData?): SwapOrderPopupView {
        this.bitData = bitData
        return this
    }

    fun setOrderCost(orderCost: Double): SwapOrderPopupView {
        this.orderCost = orderCost
        return this
    }

    fun setOrderCount(orderCount: Double): SwapOrderPopupView {
        this.orderCount = orderCount
        return this
    }

    fun setEntrustType(entrustType: String): SwapOrderPopupView {
        this.entrustType = entrustType
        return this
    }

    fun setLeverage(leverage: Int): SwapOrderPopupView {
        this.leverage = leverage
        return this
    }

    fun setLiquidationPrice(liquidationPrice: Double): SwapOrderPopupView {
        this.liquidationPrice = liquidationPrice
        return this
    }

    fun setPrice(price: String): SwapOrderPopupView {
        this.price = price
        return this
    }

    /**
     * Setters called after onCreate do not change the shown rows, because nothing reads the fields
     * again.
     */
    fun setTradeType(tradeType: TradeType): SwapOrderPopupView {
        this.tradeType = tradeType
        return this
    }

    /**
     * This layout must hold the view ids that onCreate looks up; any it lacks leave that row
     * unset.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.popup_center_swap_confirm_order
    }

    @SingleClick
    override fun onClick(v: View) {
        super.onClick(v)
        // Only btn_confirm is registered in onCreate, so clicks on other ids do nothing here.
        if (v.id == R.id.btn_confirm) {
            // A single confirm tap both closes the popup and triggers confirmListener.
            this.confirmAndDismiss()
        }
    }
}
