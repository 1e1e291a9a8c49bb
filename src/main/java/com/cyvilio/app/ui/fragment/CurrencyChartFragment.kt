/*
 * Shows one trading pair's price summary and candlestick chart, and lets the user open a trade for
 * it. initView reads the pair and a trade type from the arguments, falling back to the MMKV cache
 * for that type, wires the period tabs to loadKLine and configures the chart. initData fills the
 * summary and then listens for TopDataEvent ticker refreshes and KlineEvent live candles, which
 * are appended to klineDataList. loadKLine fetches history over HTTP and calls subscribeKLine,
 * which stores symbolCode and period so that unsubscribeKLine in onPause and the resubscribe in
 * onResume target the same websocket stream. For trade type 3, buy and sell go through a pre-order
 * request, a confirmation popup, order placement and an order progress popup; types 1 and 2 open
 * TransactionsFragment instead.
 */
package com.cyvilio.app.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import aop.Log
import base.BaseActivity
import base.BaseListFragment
import com.angcyo.tablayout.DslTabLayout
import com.cyvilio.app.bean.KChartBean
import com.cyvilio.app.http.api.FutureBeforePlaceApi
import com.cyvilio.app.http.api.FutureDetailApi
import com.cyvilio.app.http.api.FuturePlaceApi
import com.cyvilio.app.http.api.FuturesOrderListApi
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.api.KLineApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.HomeActivity
import com.cyvilio.app.ui.popup.ConfirmOrderPopupView
import com.cyvilio.app.ui.popup.ConfirmOrderProgressPopupView
import com.cyvilio.app.ui.popup.MoreChartPopupView
import com.cyvilio.app.ui.popup.SettingChartPopupView
import callback.HttpCallback
import request.HttpRequest2
import com.icechao.klinelib.adapter.KLineChartAdapter
import com.icechao.klinelib.callback.SlidListener
import com.icechao.klinelib.formatter.DateFormatter
import com.icechao.klinelib.formatter.ValueFormatter
import com.icechao.klinelib.utils.DateUtil
import com.icechao.klinelib.view.KChartView
import com.kes.exe.mooex.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.XPopupCallback
import com.tencent.mmkv.MMKV
import app.trade.model.KlinePeriod
import app.trade.model.MainIndicatorType
import app.trade.model.SubIndicatorType
import app.trade.model.TradeType
import event.TopDataEvent
import event.KlineEvent
import okhttp3.Call
import org.json.JSONObject
import format.DecimalFormatter
import websocket.WebSocketClient
import java.util.Date
import java.util.Locale

class CurrencyChartFragment : BaseListFragment<BaseActivity>() {
    // 币种信息
    private var bitData: HomeDataApi.BitData? = null
    /**
     * Created in initKLineView; loadKLine reads its count before each request, and every data
     * change is pushed through resetData.
     */
    private var klineAdapter: KLineChartAdapter<KChartBean>? = null
    /**
     * Holds 1, 2 or 3: 1 shows buy/sell labels and 1 or 2 make the buttons open
     * TransactionsFragment, while 3 goes through the futures order popups. The default is always
     * overwritten in initView.
     */
    private var tradeType = 3
    // 更多窗口
    private var moreChartPopup: MoreChartPopupView? = null
    // 设置指标弹窗窗口
    private var settingChartPopup: SettingChartPopupView? = null
    // K线交易的对象
    private var symbolCode = ""
    // K线周期
    private var period = "15min"
    // K数据
    var klineDataList: MutableList<KChartBean> = ArrayList()

    /**
     * Each view is found on first access and the result, null included, is then kept by lazy;
     * every caller uses ?. on these.
     */
    val currentPriceView by lazy { findViewById<TextView>(R.id.tv_current_price) }
    val currentPriceArrowView by lazy { findViewById<TextView>(R.id.tv_current_price_arrow) }
    val floatPriceView by lazy { findViewById<TextView>(R.id.tv_float_price) }
    val floatRateView by lazy { findViewById<TextView>(R.id.tv_float_rate) }
    val openPriceView by lazy { findViewById<TextView>(R.id.tv_open_price) }
    val highestView by lazy { findViewById<TextView>(R.id.tv_highest) }
    val turnoverView by lazy { findViewById<TextView>(R.id.tv_turnover) }
    val lowestView by lazy { findViewById<TextView>(R.id.tv_lowest) }
    /**
     * Tabs 0 to 4 map to fixed periods in initView; the last child opens the more-periods popup.
     */
    val tabLayout by lazy { findViewById<DslTabLayout>(R.id.tab_layout) }
    /**
     * Receives the label of the period picked in the more-periods popup.
     */
    private val tabMoreTitleView by lazy { findViewById<TextView>(R.id.tv_tab_more_title) }
    /**
     * Its selected state follows the settings popup from show to dismiss.
     */
    private val settingsIcon by lazy { findViewById<ImageView>(R.id.iv_chart_settings) }
    /**
     * Default anchor under which both chart popups open.
     */
    val dividerView by lazy { findViewById<View>(R.id.horizontal_divider_line) }
    private val klineView by lazy { findViewById<KChartView>(R.id.kline_view) }
    val buyButton by lazy { findViewById<AppCompatButton>(R.id.btn_buy) }
    val sellButton by lazy { findViewById<AppCompatButton>(R.id.btn_sell) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_currency_chart
    }

    /**
     * Must run before initData, because the summary and the cache fallback need bitData and
     * tradeType set here.
     */
    override fun initView() {
        val type: Int?
        if (Build.VERSION.SDK_INT >= 33) {
            bitData = arguments?.getParcelable(
                "intent_params_bit_data_info_key",
                HomeDataApi.BitData::class.java
            )
            type = arguments?.getInt("intent_params_bit_data_type_key")
        } else {
            bitData = arguments?.getParcelable<HomeDataApi.BitData>("intent_params_bit_data_info_key")
            type = arguments?.getInt("intent_params_bit_data_type_key")
        }
        // Precondition: arguments must be set, as newInstance does, or the !! throws.
        // Bundle.getInt gives 0 for a missing key, and 0 matches no cache branch below.
        tradeType = type!!
        // 没有传入币种时读取缓存
        if (bitData == null) {
            // Each type reads its own cached default pair, e.g. newInstance(null, 2) loads the
            // entry under AppCache.getDefaultSwapKey(). Any other type leaves bitData null.
            when (tradeType) {
                1 -> bitData = MMKV.defaultMMKV()
                    .decodeParcelable(AppCache.getDefaultSpotKey(), HomeDataApi.BitData::class.java)

                2 -> bitData = MMKV.defaultMMKV()
                    .decodeParcelable(AppCache.getDefaultSwapKey(), HomeDataApi.BitData::class.java)

                3 -> bitData = MMKV.defaultMMKV()
                    .decodeParcelable(AppCache.getDefaultFutureKey(), HomeDataApi.BitData::class.java)
            }
        }
        // All three clicks are routed to onClick below.
        setOnClickListener(R.id.btn_buy, R.id.btn_sell, R.id.iv_chart_settings)
        tabLayout?.configTabLayoutConfig {
            // Only the first selected index is used; each index gives one fixed period string.
            onSelectIndexChange = { _, selectIndexList, _, _ ->
                when (val index = selectIndexList.first()) {
                    // Tabs 0 to 3 make the same three chart calls before loading, e.g. tab 2 loads
                    // "4hour".
                    0 -> {
                        klineView?.apply {
                            t2(7004)
                            Z0()
                            V1(4103)
                        }
                        loadKLine("15min")
                    }

                    1 -> {
                        klineView?.apply {
                            t2(7004)
                            Z0()
                            V1(4103)
                        }
                        loadKLine("60min")
                    }

                    2 -> {
                        klineView?.apply {
                            t2(7004)
                            Z0()
                            V1(4103)
                        }
                        loadKLine("4hour")
                    }

                    3 -> {
                        klineView?.apply {
                            t2(7004)
                            Z0()
                            V1(4103)
                        }
                        loadKLine("1day")
                    }

                    // Tab 4 makes no t2(7004) call, unlike tabs 0 to 3.
                    4 -> {
                        klineView?.apply {
                            Z0()
                            V1(4103)
                        }
                        loadKLine("1week")
                    }

                    else -> {
                        // 最后一个标签打开更多周期弹窗
                        if (index == this@configTabLayoutConfig.tabLayout.childCount - 1) {
                            // An index above 4 that is not the last child does nothing.
                            showMoreChartPopup()
                        }
                    }
                }
            }
        }
        // The adapter is created here, after the tab wiring; until then loadKLine and the
        // KlineEvent handler see a null adapter.
        initKLineView()
    }

    /**
     * Each call makes a new adapter and hands it to the chart with o1, so calling it again drops
     * any data already loaded.
     */
    fun initKLineView() {
        klineAdapter = KLineChartAdapter<KChartBean>()
        klineView?.apply {
            H3(20f)
            E3(ResourcesCompat.getColor(resources, R.color.common_theme_color, null))
            J3(ResourcesCompat.getColor(resources, R.color.common_color_96ced6, null))
            o1(this@CurrencyChartFragment.klineAdapter)
            k3(20f)
            P1(ResourcesCompat.getColor(resources, R.color.common_theme_color, null))
            K1(ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null))
            j3(ResourcesCompat.getColor(resources, R.color.common_theme_color, null))
            e3(ResourcesCompat.getColor(resources, R.color.common_theme_color_20, null))
            p1(false)
            L1(5)
            O1(5)
            M1(ResourcesCompat.getColor(resources, R.color.common_line_color, null))
            n2(6004)
            F2(true)
            X1(130f)
            e2(null)
            d2(100)
            // Derived from the screen width divided by 5, e.g. a 1080 px wide display gives 216.
            x2(requireActivity().windowManager.defaultDisplay.width / 5)
            w1(6001)
            w2 { _, _, _ -> }
            G2(200f)
            W3(8001)
            V3(-12303292, true)
            d3(40f)
            v1(true)
            // Both callbacks are empty, so sliding the chart has no effect here.
            setSlidListener(object : SlidListener {
                override fun a() {
                }

                override fun b() {
                }
            })

            // Prices get three decimals, e.g. 1234.5 becomes "1234.500"; Locale.CHINA uses '.' as
            // the decimal separator.
            setValueFormatter(object : ValueFormatter() {
                override fun a(value: Double): String {
                    return String.format(Locale.CHINA, "%.03f", value)
                }
            })

            // Volumes use the same three-decimal format as prices.
            setVolFormatter(object : ValueFormatter() {
                override fun a(value: Double): String {
                    return String.format(Locale.CHINA, "%.03f", value)
                }
            })

            // Axis dates use DateUtil.yyyyMMddFormat.
            setDateTimeFormatter(object : DateFormatter() {
                override fun a(date: Date): String {
                    return DateUtil.yyyyMMddFormat.format(date)
                }
            })

            n(3f)
            o(0.5f)
        }
    }

    /**
     * Draws the summary once from bitData, then registers two observers with this fragment as the
     * owner.
     */
    override fun initData() {
        refreshBitDataViews()
        TopDataEvent.observe(this) {
            // Each ticker event looks up fresh data for the current symbol in AppCache; a null
            // symbol or no match gives null, and updateBitData then returns.
            val symbolCode = bitData?.symbolCode
            val topData = if (symbolCode != null) AppCache.findBitDataBySymbol(symbolCode) else null
            this.updateBitData(topData)
        }
        KlineEvent.observe(this) {
            // Live candles are ignored until a history load has filled the list.
            if (klineDataList.isEmpty()) return@observe
            val bean = klineDataList[klineDataList.size - 1]
            // A candle is appended only when its id is greater than the last one. Example: last id
            // 100, event id 100 is dropped, event id 101 is added and the whole list is sent to
            // resetData.
            if (bean.id < it.id) {
                klineDataList.add(it)
                klineAdapter?.resetData(klineDataList)
            }
        }
    }

    /**
     * 显示币种详情
     */
    fun refreshBitDataViews() {
        // Redraws every field from bitData. Direction comes from the sign of priceChange: below
        // zero gives a red "↓", zero or above gives the theme color and "↑". priceChange must be
        // non-null because of the !!.
        val bitData = this.bitData ?: return
        if (bitData.priceChange!! < 0) {
            currentPriceView?.text = bitData.price.toString()
            currentPriceView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
            )
            currentPriceArrowView?.text = "↓"
            currentPriceArrowView?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.common_red_color_ff4757,
                    null
                )
            )
            floatRateView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
            )
        } else {
            currentPriceView?.text = bitData.price.toString()
            currentPriceView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
            currentPriceArrowView?.text = "↑"
            currentPriceArrowView?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.common_theme_color,
                    null
                )
            )
            floatRateView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
        }

        // Printed raw with toString here, while updateBitData formats it to 4 decimals.
        floatPriceView?.text = bitData.priceChange.toString()
        floatRateView?.text = "${bitData.changeRate}%"
        openPriceView?.text = bitData.openPrice.toString()
        // The context is passed to the volume formatter; without a context, or with a null
        // turnover, the field is cleared.
        val priceFormat = context
        turnoverView?.text =
            if (priceFormat != null && bitData.turnover != null) DecimalFormatter.formatVolume(
                bitData.turnover!!,
                bitData.turnover!!,
                priceFormat
            ) else null
        highestView?.text = bitData.highPrice.toString()
        lowestView?.text = bitData.lowPrice.toString()
        // Type 1 gets plain buy/sell labels; every other type gets long/short labels.
        if (tradeType == 1) {
            buyButton?.text = getString(R.string.buy)
            sellButton?.text = getString(R.string.sell)
        } else {
            buyButton?.text = getString(R.string.buy_long)
            sellButton?.text = getString(R.string.buy_short)
        }
    }

    /**
     * 刷新币种详情
     */
    private fun updateBitData(intentBitData: HomeDataApi.BitData?) {
        // Applies a ticker update without a full redraw. Price and rate colors follow the sign of
        // priceChange, but the arrow compares the new price with the price stored before. Example:
        // stored 100, new 101 gives a theme "↑", new 99 gives a red "↓", and new 100 leaves the
        // arrow as it was.
        if (intentBitData == null) return
        // With no earlier data there is nothing to compare against, so the first update takes the
        // full refresh path.
        if (this.bitData == null) {
            bitData = intentBitData
            refreshBitDataViews()
            return
        }
        if (intentBitData.priceChange!! < 0) {
            currentPriceView?.text = intentBitData.price.toString()
            currentPriceView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
            )
            floatRateView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
            )
        } else {
            currentPriceView?.text = intentBitData.price.toString()
            currentPriceView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
            floatRateView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
        }
        // Both prices must be non-null because of the !!.
        if (intentBitData.price!! > bitData!!.price!!) {
            currentPriceArrowView?.text = "↑"
            currentPriceArrowView?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.common_theme_color,
                    null
                )
            )
        } else if (intentBitData.price!! < bitData!!.price!!) {
            currentPriceArrowView?.text = "↓"
            currentPriceArrowView?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.common_red_color_ff4757,
                    null
                )
            )
        }
        // Formatted to 4 decimals through DecimalFormatter.
        floatPriceView?.text = DecimalFormatter.format(intentBitData.priceChange!!, 4)
        floatRateView?.text = "${intentBitData.changeRate}%"
        openPriceView?.text = intentBitData.openPrice.toString()
        val priceFormat = context
        turnoverView?.text =
            if (priceFormat != null && intentBitData.turnover != null) DecimalFormatter.formatVolume(
                intentBitData.turnover!!,
                intentBitData.turnover!!,
                priceFormat
            ) else null
        highestView?.text = intentBitData.highPrice.toString()
        lowestView?.text = intentBitData.lowPrice.toString()
        // Stored last so that the comparison above still sees the previous price.
        bitData = intentBitData
    }

    /**
     * Switches the shown pair from outside and resets the chart to the 15min tab.
     */
    fun setBitData(bitData: HomeDataApi.BitData?) {
        this.bitData = bitData
        refreshBitDataViews()
        // When tab 0 is already selected the history is reloaded directly; otherwise the call only
        // moves to tab 0, and any reload then depends on the selection listener set in initView.
        if (tabLayout?.currentItemIndex == 0) {
            loadKLine("15min")
        } else {
            tabLayout?.setCurrentItem(0)
        }
        // Uses the stored period field; loadKLine has already sent a subscribe for its own period
        // when it ran.
        subscribeKLine(period)
    }

    /**
     * The popup and its listener are built once and cached; each show builds a new popupInfo, so
     * the anchor can differ between calls.
     */
    fun showMoreChartPopup(root: View? = dividerView) {
        if (moreChartPopup == null) {
            val popupView = MoreChartPopupView(requireContext())
            popupView.withDataTypeListener {
                when (it) {
                    // Time-sharing and one-minute both load "1min"; they differ only in the value
                    // passed to V1, 4102 here and 4103 for one-minute.
                    KlinePeriod.DATA_TYPE_TIME_SHARING -> {
                        tabMoreTitleView?.text =
                            getString(R.string.time_min_hour)
                        klineView?.apply {
                            Z0()
                            V1(4102)
                        }
                        loadKLine("1min")
                    }

                    KlinePeriod.DATA_TYPE_ONE_MINUTE -> {
                        tabMoreTitleView?.text = getString(R.string.time_one_min)
                        klineView?.apply {
                            Z0()
                            V1(4103)
                        }
                        loadKLine("1min")
                    }

                    KlinePeriod.DATA_TYPE_FIVE_MINUTE -> {
                        tabMoreTitleView?.text = getString(R.string.time_five_min)
                        klineView?.apply {
                            Z0()
                            V1(4103)
                        }
                        loadKLine("5min", restart = false)
                    }

                    KlinePeriod.DATA_TYPE_HALF_HOUR -> {
                        tabMoreTitleView?.text = getString(R.string.time_thirty_min)
                        klineView?.apply {
                            Z0()
                            V1(4103)
                        }
                        loadKLine("30min", restart = false)
                    }

                    else -> {
                    }
                }
            }
            moreChartPopup = popupView
        }
        // Anchored under root and opened below it, as the settings popup is.
        val popupInfo = XPopup.Builder(activity).popupInfo
        popupInfo.atView = root
        popupInfo.isViewMode = true
        popupInfo.isClickThrough = true
        popupInfo.popupPosition = PopupPosition.Bottom
        moreChartPopup!!.popupInfo = popupInfo
        moreChartPopup!!.show()
    }

    /**
     * Built once and cached like the more-periods popup. The abort flag picks the value passed to
     * the chart: for main types it is false → 1003 for both, true → a value of each type's own.
     */
    fun showSettingChartPopup(root: View? = dividerView) {
        if (settingChartPopup == null) {
            val popupView = SettingChartPopupView(requireContext())
            popupView.withMainTypeListener { chartViewMainType, abort ->
                when (chartViewMainType) {
                    MainIndicatorType.MAIN_TYPE_MA -> {
                        klineView?.apply {
                            Z0()
                            S0(if (abort) 1001 else 1003)
                        }
                    }

                    MainIndicatorType.MAIN_TYPE_BOOL -> {
                        klineView?.apply {
                            Z0()
                            S0(if (abort) 1002 else 1003)
                        }
                    }

                    else -> {
                    }
                }
            }
            // Sub-indicator choices follow the same rule: when abort is false all four pass 4001,
            // and when it is true each passes its own value.
            popupView.withSubTypeListener { chartViewSubType, abort ->
                when (chartViewSubType) {
                    SubIndicatorType.SUB_TYPE_MACD -> {
                        klineView?.apply {
                            Z0()
                            Q1(if (abort) 4002 else 4001)
                        }
                    }

                    SubIndicatorType.SUB_TYPE_KDJ -> {
                        klineView?.apply {
                            Z0()
                            Q1(if (abort) 4003 else 4001)
                        }
                    }

                    SubIndicatorType.SUB_TYPE_RSI -> {
                        klineView?.apply {
                            Z0()
                            Q1(if (abort) 4004 else 4001)
                        }
                    }

                    SubIndicatorType.SUB_TYPE_WR -> {
                        klineView?.apply {
                            Z0()
                            Q1(if (abort) 4005 else 4001)
                        }
                    }

                    else -> {
                    }
                }
            }
            settingChartPopup = popupView
        }
        val builder = XPopup.Builder(activity)
        val popupInfo = builder.popupInfo
        popupInfo.atView = root
        popupInfo.isViewMode = true
        popupInfo.isClickThrough = true
        // Only onShow and onDismiss do anything; the other callbacks are empty, and onBackPressed
        // returning false leaves back handling to the popup library.
        val callback = object : XPopupCallback {
            override fun onCreated(popupView: BasePopupView?) {
            }

            override fun onBackPressed(popupView: BasePopupView?): Boolean {
                return false
            }

            override fun beforeShow(popupView: BasePopupView?) {
            }

            override fun onDrag(
                popupView: BasePopupView?,
                dx: Int,
                dy: Float,
                rightAction: Boolean
            ) {
            }

            override fun onKeyBoardStateChanged(popupView: BasePopupView?, position: Int) {
            }

            override fun beforeDismiss(popupView: BasePopupView?) {
            }

            override fun onClickOutside(popupView: BasePopupView?) {
            }

            // The settings icon stays selected from onShow until onDismiss.
            override fun onShow(popupView: BasePopupView?) {
                settingsIcon?.isSelected = true
            }

            override fun onDismiss(popupView: BasePopupView?) {
                settingsIcon?.isSelected = false
            }
        }
        // Set again on every show because popupInfo comes from a new builder each time.
        builder.popupInfo.xPopupCallback = callback
        builder.popupInfo.popupPosition = PopupPosition.Bottom
        settingChartPopup!!.popupInfo = builder.popupInfo
        settingChartPopup!!.show()
    }

    /**
     * Does nothing without bitData. requestLimit is the adapter's item count when the call is
     * made, or null when no adapter exists yet.
     */
    fun loadKLine(period: String, restart: Boolean = false) {
        if (bitData == null) {
            return
        }

        val requestLimit = klineAdapter?.count
        val api = KLineApi()
        bitData?.symbolCode?.let { api.setSymbolCode(it) }
        api.setPeriod(period)
        HttpRequest2(this)
            .api(api)
            .request(object : HttpCallback<HttpListData<KLineApi.Bean>>(this) {
                override fun onStart(call: Call?) {
                    // c4 runs when the request starts; Y0 runs on both success and failure.
                    klineView?.c4()
                }

                override fun onSuccess(data: HttpListData<KLineApi.Bean>) {
                    klineView?.Y0()
                    // A null or empty tick list keeps the data already shown.
                    val sList = data.getData()?.tick?.toMutableList()
                    if (sList.isNullOrEmpty()) return
                    klineDataList = sList
                    if (klineDataList.isNotEmpty()) {
                        // 条数与请求前相同时去掉第一条
                        if (requestLimit != null && requestLimit == klineDataList.size) {
                            // Example: the adapter held 300 items and the response has 300, so
                            // index 0 is dropped and 299 remain.
                            klineDataList = klineDataList.subList(1, klineDataList.size)
                        }
                    }
                    klineAdapter?.resetData(klineDataList)
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    klineView?.Y0()
                }
            })
        // The subscribe goes out right after the request is queued, without waiting for the
        // response.
        subscribeKLine(period)
    }

    /**
     * Asks for the futures types first; the confirmation popup opens only after that request
     * succeeds.
     */
    fun showConfirmOrder(isBuy: Boolean = true) {
        HttpRequest2(this)
            .api(FutureBeforePlaceApi())
            .request(object : HttpCallback<HttpData<FutureBeforePlaceApi.Bean>>(this) {
                override fun onSuccess(data: HttpData<FutureBeforePlaceApi.Bean>) {
                    val builder = XPopup.Builder(activity)
                    val view = ConfirmOrderPopupView(requireContext())
                    // A missing list leaves the popup with no delivery time to choose.
                    view.setDataList(ArrayList(data.getData()?.futuresTypes.orEmpty()))
                    view.setBitData(bitData)
                    // The available amount shown comes from the cached USDT balance.
                    view.setAvailable(AppCache.getUsdtBalanceAmount())
                    view.setTradeType(if (isBuy) TradeType.TRADE_TYPE_BUY else TradeType.TRADE_TYPE_SELL)
                    // The chosen futures type and amount are passed on with the same isBuy
                    // direction.
                    view.setOrderCallback { futuresType, amount ->
                        placeFuturesOrder(futuresType, amount, isBuy)
                    }
                    view.popupInfo = builder.popupInfo
                    view.show()
                }
            })
    }

    /**
     * Sends the order; the progress popup opens only when the response carries a non-null bean,
     * whose id is used for the detail request.
     */
    private fun placeFuturesOrder(
        futureBeforePlaceFuturesType: FutureBeforePlaceApi.FuturesType,
        amount: Double,
        isBuy: Boolean = true
    ) {
        val api = FuturePlaceApi()
        api.setAmount(amount)
        api.setFuturesType(futureBeforePlaceFuturesType.futuresType)
        bitData?.symbolCode?.let { api.setSymbolCode(it) }
        // The direction is sent as the type value of TradeType.
        api.setType((if (isBuy) TradeType.TRADE_TYPE_BUY else TradeType.TRADE_TYPE_SELL).type)
        HttpRequest2(this)
            .api(api)
            .request(object : HttpCallback<HttpData<FuturePlaceApi.Bean>>(this) {
                override fun onSuccess(data: HttpData<FuturePlaceApi.Bean>) {
                    val bean = data.getData()
                    if (bean != null) {
                        showOrderProgress(bean.id, futureBeforePlaceFuturesType)
                    }
                }
            })
    }

    /**
     * 显示下单进度
     */
    private fun showOrderProgress(id: Int, type: FutureBeforePlaceApi.FuturesType?) {
        // The empty onStart override skips the base start handling; the base onFail tells a
        // failed detail request.
        val api = FutureDetailApi()
        api.setId(id)
        HttpRequest2(this)
            .api(api)
            .request(object : HttpCallback<HttpData<FuturesOrderListApi.Bean>>(this) {
                override fun onStart(call: Call?) {
                }

                override fun onSuccess(data: HttpData<FuturesOrderListApi.Bean>) {
                    val builder = XPopup.Builder(activity)
                    // Back presses and outside taps cannot close this popup; only its own controls
                    // can.
                    builder.popupInfo.isDismissOnBackPressed = false
                    builder.popupInfo.isDismissOnTouchOutside = false
                    val view = ConfirmOrderProgressPopupView(requireContext())
                    view.setBitData(bitData)
                    view.setFuturesType(type)
                    view.setOrderBean(data.getData())
                    // Each finish fetches the order detail again and updates this same popup view.
                    view.setOnFinish {
                        refreshOrderProgress(id, view)
                    }
                    view.setOnConfirm {

                    }
                    view.popupInfo = builder.popupInfo
                    view.show()
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            })
    }

    /**
     * Reruns the detail request with the current bitData. Its onStart and onFail are both empty,
     * so a failed refresh leaves the popup as it was, with no message.
     */
    private fun refreshOrderProgress(id: Int, view: ConfirmOrderProgressPopupView) {
        val api = FutureDetailApi()
        api.setId(id)
        HttpRequest2(this)
            .api(api)
            .request(object : HttpCallback<HttpData<FuturesOrderListApi.Bean>>(this) {
                override fun onStart(call: Call?) {
                }

                override fun onSuccess(data: HttpData<FuturesOrderListApi.Bean>) {
                    view.updateOrderInfo(bitData, data.getData())
                }

                override fun onFail(e: Exception?) {
                }
            })
    }

    /**
     * Runs the base handler first, then routes by view id.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.iv_chart_settings -> showSettingChartPopup()
            R.id.btn_buy -> {
                onBuyClick()
            }

            R.id.btn_sell -> {
                onSellClick()
            }
        }
    }

    /**
     * Types 1 and 2 open TransactionsFragment with the pair and type, passing no direction, so buy
     * and sell lead to the same screen. Type 3 opens the buy confirmation. Any other type does
     * nothing.
     */
    fun onBuyClick() {
        when (tradeType) {
            1, 2 -> {
                HomeActivity.launch(requireContext(),
                    TransactionsFragment::class.java,
                    bitData,
                    tradeType)
            }

            3 -> {
                showConfirmOrder(true)
            }
        }
    }

    /**
     * Mirrors onBuyClick; only type 3 uses the sell direction.
     */
    fun onSellClick() {
        when (tradeType) {
            1, 2 -> {
                HomeActivity.launch(requireContext(),
                    TransactionsFragment::class.java,
                    bitData,
                    tradeType)
            }

            3 -> {
                showConfirmOrder(false)
            }
        }
    }

    /**
     * 订阅K线
     *
     * @param period K线周期
     */
    fun subscribeKLine(period: String) {
        // Sends nothing when bitData is null or period is empty. A subscribe is sent on every call
        // that passes this check, even when the symbol and period are unchanged.
        if (bitData != null && !period.isEmpty()) {
            // An old subscription is dropped when the symbol or the period changes; an empty
            // symbolCode never sends an unsubscribe.
            if (symbolCode.isEmpty()
                || symbolCode != bitData?.symbolCode
                || this.period != period
            ) {
                if (symbolCode.isNotEmpty()) {
                    // Must run before the fields below are overwritten, because unsubscribeKLine
                    // reads the stored symbol and period.
                    unsubscribeKLine()
                }
            }

            // toString on the nullable symbol stores the text "null" when bitData has no
            // symbolCode.
            symbolCode = bitData?.symbolCode.toString()
            this.period = period

            // 发送订阅Kline请求
            val subscription = JSONObject()
            subscription.put("controller", "Kline")
            subscription.put("action", "subscribe")
            val data = JSONObject()
            data.put("symbolCode", symbolCode)
            data.put("period", this.period)
            subscription.put("data", data)
            WebSocketClient.getInstance().send(subscription.toString())
        }
    }

    /**
     * 取消交易对订阅
     */
    private fun unsubscribeKLine() {
        // An empty symbolCode means no subscription is recorded, so nothing is sent.
        if (symbolCode.isEmpty()) return

        // 发送取消订阅Kline数据请求
        val cancelSubscription = JSONObject()
        cancelSubscription.put("controller", "Kline")
        cancelSubscription.put("action", "unsubscribe")
        val cancelData = JSONObject()
        cancelData.put("symbolCode", symbolCode)
        cancelData.put("period", period)
        cancelSubscription.put("data", cancelData)
        // Same message shape as the subscribe, with action "unsubscribe" and the stored symbol and
        // period.
        WebSocketClient.getInstance().send(cancelSubscription.toString())

        // Only the symbol is cleared; period is kept, so onResume resubscribes to the same period.
        symbolCode = ""
    }

    override fun onPause() {
        super.onPause()
        // Stops the live stream while the fragment is not in the foreground.
        unsubscribeKLine()
    }

    override fun onResume() {
        super.onResume()
        // Subscribes again with the kept period; this does nothing if bitData is still null.
        this.subscribeKLine(this.period)
    }

    companion object {
        /**
         * Tag string for this fragment.
         */
        const val TAG: String = "tag_fragment_currency_chart"

        @Log
        fun newInstance(
            bitData: HomeDataApi.BitData? = null,
            type: Int = 3
        ): CurrencyChartFragment {
            // With the defaults, a null pair and type 3, initView falls back to the cached default
            // futures pair.
            val fragment = CurrencyChartFragment()
            val bundle = Bundle().apply {
                putParcelable("intent_params_bit_data_info_key", bitData)
                putInt("intent_params_bit_data_type_key", type)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
