/*
 * A centered popup that shows an order and runs a countdown on the view's own message queue, with
 * the popup itself posted as the Runnable. onCreate fills the panel, computes the expected income
 * from the order amount and the futures type's rate, and posts the first tick. Each run lowers the
 * tick count and updates the ring and the seconds label. It calls onTick on each tick and onFinish
 * once the count drops below zero. While it counts, callers push new prices through updateBitData;
 * updateOrderInfo switches to the settlement panel.
 */
package com.cyvilio.app.ui.popup

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyvilio.app.http.api.FutureBeforePlaceApi
import com.cyvilio.app.http.api.FuturesOrderListApi
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.widget.layout.SettingBar
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.CenterPopupView
import format.DecimalFormatter
import action.ClickBindable

/**
 * Centered popup that counts an order down in 100 ms ticks and shows its expected income. The
 * setters must run before onCreate, because onCreate reads the order, price and type only once.
 */
class ConfirmOrderProgressPopupView(context: Context) : CenterPopupView(context), ClickBindable, Runnable {

    /**
     * Passed to dismissWith, so it runs as part of dismissing, never while the popup stays open.
     */
    private var onConfirm: (() -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    private var onTick: (() -> Unit)? = null

    private var bitData: HomeDataApi.BitData? = null
    private var orderBean: FuturesOrderListApi.Bean? = null
    private var futuresType: FutureBeforePlaceApi.FuturesType? = null
    /**
     * True gives rate% of the amount, false gives the amount plus rate%: amount 100 at rate 80
     * yields 80.0 or 180.0.
     */
    private var futuresWinLoseSame = false
    /**
     * Counts 100 ms ticks, not seconds. onCreate overwrites it with seconds × 10, so the initial
     * 30 only matters before onCreate runs.
     */
    private var remainingTicks = 30


    /**
     * Each lazy lookup runs once and keeps its first result, even null. These should first be read
     * after the layout is inflated, as onCreate does.
     */
    private val titleBar: TitleBar? by lazy {
        findViewById(R.id.title_bar)
    }

    private val progressText: TextView? by lazy {
        findViewById(R.id.tv_progress_text)
    }

    private val finalIncomePrice: TextView? by lazy {
        findViewById(R.id.tv_final_income_price)
    }

    private val currentPrice: TextView? by lazy {
        findViewById(R.id.tv_current_price)
    }

    private val progressLayout: ConstraintLayout? by lazy {
        findViewById(R.id.layout_progress)
    }

    private val settlementTips: TextView? by lazy {
        findViewById(R.id.tv_settlement_tips)
    }

    private val circularProgress: CircularProgressIndicator? by lazy {
        findViewById(R.id.progress_circular)
    }

    private val expectedIncomeBar: SettingBar? by lazy {
        findViewById(R.id.bar_expected_income)
    }

    private val directionBar: SettingBar? by lazy {
        findViewById(R.id.bar_direction)
    }

    private val buyAmountBar: SettingBar? by lazy {
        findViewById(R.id.bar_buy_amount)
    }

    private val buyPriceBar: SettingBar? by lazy {
        findViewById(R.id.bar_buy_price)
    }

    override fun onCreate() {
        setOnClickListener(R.id.btn_confirm)
        // The back arrow only dismisses; onConfirm is not invoked on this path.
        findViewById<TitleBar>(R.id.title_bar)?.leftView?.setOnClickListener {
            dismiss()
        }
        bitData?.symbolName?.let {
            titleBar?.setTitle(it)
        }
        setLoading(false)
        // 每 100ms 走一格，总格数为秒数 × 10
        remainingTicks = (orderBean?.seconds?.toInt() ?: 0) * 10
        circularProgress?.max = remainingTicks
        circularProgress?.progress = remainingTicks
        // Integer division: 295 ticks shows 29, and ticks 0 to 9 show 0.
        progressText?.text = "${remainingTicks / 10}"
        currentPrice?.text = "${bitData?.price}"
        directionBar?.setRightText(orderBean?.direction)
        buyAmountBar?.setRightText("${orderBean?.amount} USDT")
        buyPriceBar?.setRightText(orderBean?.buyPrice)
        val lossOrProfit =
            if (futuresWinLoseSame) {
                orderBean?.amount?.toDouble()?.let { amount -> futuresType?.let { it.rate / 100.0 * amount } }
            } else {
                orderBean?.amount?.toDouble()?.let { amount -> futuresType?.let { (it.rate / 100.0 + 1.0) * amount } }
            }
        expectedIncomeBar?.setRightText("${lossOrProfit?.let { DecimalFormatter.format(it, 2) }} USDT")
        postDelayed(this, TICK_INTERVAL_MS)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_center_confirm_order_progress
    }

    fun setBitData(bitData: HomeDataApi.BitData?): ConfirmOrderProgressPopupView {
        this.bitData = bitData
        return this
    }

    fun setFuturesType(futuresType: FutureBeforePlaceApi.FuturesType?): ConfirmOrderProgressPopupView {
        this.futuresType = futuresType
        return this
    }

    fun setFuturesWinLoseSame(futuresWinLoseSame: Boolean): ConfirmOrderProgressPopupView {
        this.futuresWinLoseSame = futuresWinLoseSame
        return this
    }

    fun getOnConfirm(): (() -> Unit)? = onConfirm

    fun getOnFinish(): (() -> Unit)? = onFinish

    fun getOnTick(): (() -> Unit)? = onTick

    fun setOnConfirm(listener: (() -> Unit)?) {
        onConfirm = listener
    }

    fun setOnFinish(listener: (() -> Unit)?) {
        onFinish = listener
    }

    fun setOnTick(listener: (() -> Unit)?) {
        onTick = listener
    }

    fun setOrderBean(bean: FuturesOrderListApi.Bean?): ConfirmOrderProgressPopupView {
        this.orderBean = bean
        return this
    }

    /**
     * Only incomePrice is read from the passed order; direction, amount and buy price still come
     * from the order given to setOrderBean.
     */
    fun updateOrderInfo(
        bitData: HomeDataApi.BitData?,
        orderBean: FuturesOrderListApi.Bean?
    ) {
        this.bitData = bitData
        setLoading(true) // 开启 loading 状态
        currentPrice?.text = "${bitData?.price}" // 更新当前价格面板
        finalIncomePrice?.text = "${orderBean?.incomePrice} USDT" // 填入结算价格
        if (this.orderBean?.buyPrice.isNullOrEmpty()) {
            return // 本地无有效买入价时不参与方向计算
        }
        var num = if (futuresWinLoseSame) {
            this.orderBean?.amount?.toDouble()?.let { amount -> futuresType?.let { it.rate / 100.0 * amount } }
        } else {
            this.orderBean?.amount?.toDouble()?.let { amount -> futuresType?.let { (it.rate / 100.0 + 1.0) * amount } }
        } ?: 0.0 // 预计算总收益
        // Example: side "buy", buy price 50.0, current 49.5, amount 100, rate 80, not same gives
        // 180 then -180. Equal prices leave the value positive.
        if (this.orderBean?.buyPrice?.toDouble()!! > bitData?.price!! && "buy" == this.orderBean?.side) {
            num = 0.0 - num // 看涨且价格在下跌时，结果需要取反
        } else if (this.orderBean?.buyPrice?.toDouble()!! < bitData?.price!! && "sell" == this.orderBean?.side) {
            num = 0.0 - num // 看跌且价格在上涨时，结果需要取反
        }
        expectedIncomeBar?.setRightText("${DecimalFormatter.format(num, 2)} USDT") // 刷新预计总收益
    }

    /**
     * The settlement view (price plus tips) and the counting view (income bar plus progress area)
     * are shown exclusively: true shows the first, false the second.
     */
    fun setLoading(isLoading: Boolean) {
        finalIncomePrice?.visibility = if (isLoading) View.VISIBLE else View.GONE // loading 时展示结算价格
        settlementTips?.visibility = if (isLoading) View.VISIBLE else View.GONE // 只在 loading 面板显示结算提示
        expectedIncomeBar?.visibility = if (!isLoading) View.VISIBLE else View.GONE // 非 loading 面板恢复预计总收益栏
        progressLayout?.visibility = if (isLoading) View.GONE else View.VISIBLE // 非 loading 面板显示确认进度区
    }

    /**
     * Recomputes the signed income in the same way as updateOrderInfo. It leaves the panel state
     * and the settlement price as they are, so it fits price ticks during the countdown.
     */
    fun updateBitData(bitData: HomeDataApi.BitData?) {
        this.bitData = bitData
        currentPrice?.text = "${bitData?.price}"
        if (this.orderBean?.buyPrice.isNullOrEmpty()) {
            return
        }
        var num = if (futuresWinLoseSame) {
            orderBean?.amount?.toDouble()?.let { amount -> futuresType?.let { it.rate / 100.0 * amount } }
        } else {
            orderBean?.amount?.toDouble()?.let { amount -> futuresType?.let { (it.rate / 100.0 + 1.0) * amount } }
        } ?: 0.0
        if (this.orderBean?.buyPrice?.toDouble()!! > bitData?.price!! && "buy" == this.orderBean?.side) {
            num = 0.0 - num
        } else if (this.orderBean?.buyPrice?.toDouble()!! < bitData?.price!! && "sell" == this.orderBean?.side) {
            num = 0.0 - num
        }
        expectedIncomeBar?.setRightText("${DecimalFormatter.format(num, 2)} USDT")
    }

    override fun onClick(view: View) {
        super<ClickBindable>.onClick(view)
        // Other views route through ClickBindable's default handling first; only the confirm
        // button closes the popup.
        if (view.id == R.id.btn_confirm) dismissWith { onConfirm?.invoke() }
    }

    /**
     * Decrements before checking, so N ticks take N + 1 intervals: 300 ticks call onFinish on the
     * 301st run, about 30.1 s after onCreate.
     */
    override fun run() {
        remainingTicks--
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            circularProgress?.setProgress(remainingTicks, true)
        } else {
            circularProgress?.progress = remainingTicks
        }
        if (remainingTicks < 0) {
            // No new post follows this branch, so onFinish is invoked exactly once per countdown.
            removeCallbacks(this)
            onFinish?.invoke()
        } else {
            onTick?.invoke()
            progressText?.text = "${remainingTicks / 10}"
            postDelayed(this, TICK_INTERVAL_MS)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A dismissed popup counts down no more and finishes nothing.
        removeCallbacks(this)
    }

    companion object {

        /**
         * Ten ticks per second is what makes seconds × 10 and the / 10 label agree.
         */
        const val TICK_INTERVAL_MS = 100L

    }

}
