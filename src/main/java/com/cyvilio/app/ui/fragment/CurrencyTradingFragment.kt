/*
 * Shows one trading pair's market summary, a candlestick chart fed by HTTP history and WebSocket
 * push, and an order form for timed futures on that pair. The current pair lives in bitData.
 * refreshBitData repaints the price views, reloads chart history through loadKLineData and
 * subscribes to kline push. TopDataEvent updates then go through updateBitData, and KlineEvent
 * pushes are merged into klineData. Orders go from loadFuturesTypes to selectFuturesType and
 * updateFuturesTypeUi, then to submitOrder and placeOrderAction, which opens a progress popup.
 * subscribedSymbol and period are shared by subscribeKline and unsubscribeKline, which onResume
 * and onPause call in turn.
 */
package com.cyvilio.app.ui.fragment

import action.ClickBindable
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import aop.Log
import aop.SingleClick
import base.BaseActivity
import base.BaseListFragment
import callback.HttpCallback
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
import com.cyvilio.app.ui.activity.OrderManageActivity
import com.cyvilio.app.ui.adapter.DeliveryTimeAdapter
import com.cyvilio.app.ui.popup.ConfirmOrderProgressPopupView
import com.cyvilio.app.ui.popup.CurrencyDrawerPopupView
import com.cyvilio.app.ui.popup.MoreChartPopupView
import com.cyvilio.app.ui.popup.SelectDeliveryTimeBottomPopupView
import com.cyvilio.app.ui.popup.SettingChartPopupView
import com.cyvilio.widget.layout.SettingBar
import com.cyvilio.widget.view.RegexEditText
import com.icechao.klinelib.adapter.KLineChartAdapter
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
import format.DecimalFormatter
import event.StateCenter
import event.KlineEvent
import event.BalanceRefreshEvent
import event.TopDataEvent
import okhttp3.Call
import org.json.JSONObject
import request.HttpRequest2
import websocket.WebSocketClient
import toast.ToastUtils
import util.KeyboardUtils

/**
 * 币币交易
 */
class CurrencyTradingFragment : BaseListFragment<BaseActivity>(), ClickBindable {

    // 当前交易对栏
    private val currencyTypeBar: SettingBar? by lazy { findViewById(R.id.bar_currency_type) }
    //现价
    private val tvCurrentPrice: TextView? by lazy { findViewById(R.id.tv_current_price) }
    //现价箭头
    private val tvCurrentPriceArrow: TextView? by lazy { findViewById(R.id.tv_current_price_arrow) }
    //浮动价格
    private val tvFloatPrice: TextView? by lazy { findViewById(R.id.tv_float_price) }
    //幅度
    private val tvFloatRate: TextView? by lazy { findViewById(R.id.tv_float_rate) }
    //今开
    private val tvOpenPrice: TextView? by lazy { findViewById(R.id.tv_open_price) }
    //最高
    private val tvHighest: TextView? by lazy { findViewById(R.id.tv_highest) }
    //成交额
    private val tvTurnover: TextView? by lazy { findViewById(R.id.tv_turnover) }
    //最低
    private val tvLowest: TextView? by lazy { findViewById(R.id.tv_lowest) }
    private val tvCurrencyName: TextView? by lazy { findViewById(R.id.tv_currency_name) }
    private val tvCurrencyPrice: TextView? by lazy { findViewById(R.id.tv_currency_price) }
    val tvTradingType: TextView? by lazy { findViewById(R.id.tv_trading_type) }
    private val tvOrderHandlingFee: TextView? by lazy { findViewById(R.id.tv_order_handling_fee) }
    private val tvAvailableAmount: TextView? by lazy { findViewById(R.id.tv_available_amount) }
    private val etOrderAmount: RegexEditText? by lazy { findViewById(R.id.et_order_amount) }
    private val tabLayout: DslTabLayout? by lazy { findViewById(R.id.tab_layout) }
    private val tvTabMoreTitle: TextView? by lazy { findViewById(R.id.tv_tab_more_title) }
    private val ivChartSettings: ImageView? by lazy { findViewById(R.id.iv_chart_settings) }
    /** 分隔线，图表弹窗默认以此为锚点 */
    private val horizontalDividerLine: View? by lazy { findViewById(R.id.horizontal_divider_line) }
    val klineView: KChartView? by lazy { findViewById(R.id.kline_view) }
    private val tabOptLayout: DslTabLayout? by lazy { findViewById(R.id.tab_opt_layout) }
    private val btnConfirm: AppCompatTextView? by lazy { findViewById(R.id.btn_confirm) }
    /**
     * The three popups below are created on first show and reused afterwards, so listeners
     * attached at creation keep working for the fragment's lifetime.
     */
    private var moreChartPopup: MoreChartPopupView? = null
    private var settingChartPopup: SettingChartPopupView? = null
    private var currencyDrawerPopup: CurrencyDrawerPopupView? = null
    /**
     * Current trading pair. It stays null until the drawer, setBitDataAndRefresh or the MMKV
     * lookup in onResume sets it, and most methods below return early while it is null.
     */
    var bitData: HomeDataApi.BitData? = null
    /**
     * Written only by updateFuturesTypeUi. submitOrder refuses to place an order while it is null.
     */
    private var selectedFuturesType: FutureBeforePlaceApi.FuturesType? = null
    /**
     * Taken from futuresWinLoseSame in the pre-place response. It is true only when that response
     * had data and the flag was set, and it is passed to the confirmation popup.
     */
    private var hasDeliveryRight: Boolean = false
    private var deliveryTimeAdapter: DeliveryTimeAdapter? = null
    /**
     * Replaced wholesale by loadFuturesTypes. It can become null when the response has no
     * futuresTypes, and the delivery-time title tap then does nothing.
     */
    private var futuresTypeList: ArrayList<FutureBeforePlaceApi.FuturesType>? = ArrayList()
    /**
     * Position of the chosen delivery time. It is -1 until a list loads, 0 after loading, and
     * otherwise the position last tapped.
     */
    private var selectedIndex = -1
    /** 当前已订阅 K 线推送的交易对 */
    private var subscribedSymbol: String = ""
    /**
     * Period of the current or last kline subscription. subscribeKline writes it and
     * unsubscribeKline sends it. It starts at "15min", the same period refreshBitData loads for
     * the first tab.
     */
    private var period = "15min"
    private var klineAdapter: KLineChartAdapter<KChartBean>? = null
    /**
     * Full bar list from the last HTTP load, extended or patched by push merges in initData.
     */
    var klineData: MutableList<KChartBean> = ArrayList()
    /**
     * Bar list most recently handed to the adapter by the push path. Its size decides whether the
     * oldest bar is dropped.
     */
    var klineSubData: List<KChartBean> = ArrayList()
    /**
     * Guards the push merge. A push that arrives while it is true is skipped rather than queued.
     */
    var isChartLoading = false
    private var currencyList: List<HomeDataApi.BitData> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_currency_trading
    }

    /**
     * Registers three observers with this fragment as owner: balance state, market snapshots and
     * kline pushes. It also repaints the current pair once, if one is already set.
     */
    override fun initData() {
        refreshBitData()
        StateCenter.observe(this) {
            bitData?.symbolName?.substringBefore("/")
            // On every state change the available USDT balance is shown with 4 decimals, whatever
            // pair is selected.
            tvAvailableAmount?.text =
                "${getString(R.string.available)} ${DecimalFormatter.format(AppCache.getBalanceAmount("USDT"), 4)}USDT"
        }
        // 观察行情数据变化，实时更新 bitData 字段（现价、涨跌等）
        TopDataEvent.observe(this
        ) {
            // The list is refiltered on every market update, so the drawer always shows current
            // figures.
            currencyList = AppCache.getFilteredBitDataList(AppCache.FILTER_TYPE_THIRD)
            //设置币种选择列表数据
            currencyDrawerPopup?.updateDataList(currencyList)
            // The current pair is looked up again by symbolCode so updateBitData receives the
            // fresh snapshot. Nothing happens when bitData is null or the symbol is not in the
            // cache.
            updateBitData(bitData?.symbolCode?.let { AppCache.findBitDataBySymbol(it) })
        }
        // 观察 K 线推送，合并最新一根到 adapter
        KlineEvent.observe(this) { bean ->
            if (!isChartLoading && klineData.size != 0) {
                try {
                    isChartLoading = true
                    // Merging is decided by comparing ids with the last bar. With a last id of
                    // 1000, a push with id 1015 is appended, a push with id 1000 replaces the last
                    // bar, and a push with id 990 is ignored.
                    if (klineData[klineData.size - 1].id < bean.id) {
                        klineData.add(bean)
                        klineAdapter?.resetData(klineData)
                    } else if (klineData[klineData.size - 1].id == bean.id) {
                        klineData[klineData.size - 1] = bean
                        if (klineData.size > 0) {
                            // When the displayed list is as long as klineData, the oldest bar is
                            // dropped. For example, with 100 bars in both lists the adapter gets
                            // bars 1..99. Otherwise all bars are shown. subList returns a view
                            // backed by klineData, so it is copied.
                            if (klineData.size == klineSubData.size) {
                                klineSubData = klineData.subList(1, klineData.size).toList()
                                klineAdapter?.resetData(klineSubData)
                            } else {
                                klineSubData = klineData.subList(0, klineData.size).toList()
                                klineAdapter?.resetData(klineSubData)
                            }
                        }
                    }
                    isChartLoading = false
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // A push that failed to merge does not stop the later ones.
                    isChartLoading = false
                }
            }
        }
    }

    override fun initView() {
        setOnClickListener(
            R.id.tv_delivery_time, R.id.btn_confirm, R.id.iv_chart_settings
        )
        deliveryTimeAdapter = DeliveryTimeAdapter(requireContext()).apply {
            // A tap selects the tapped delivery time. A position that yields no item is ignored.
            setOnItemClickListener { _, _, position ->
                val item = deliveryTimeAdapter?.getItem(position)
                if (item != null) {
                    selectFuturesType(item, position)
                }

            }
        }

        // Delivery times scroll horizontally, and a transparent divider drawable spaces them. If
        // the drawable cannot be loaded, the decoration keeps its default divider.
        findViewById<RecyclerView>(R.id.rv_delivery_time_list)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val divider = DividerItemDecoration(context, RecyclerView.HORIZONTAL)
            ResourcesCompat.getDrawable(
                resources, R.drawable.common_transparent_5dp_divider_line, null
            )?.let { divider.setDrawable(it) }
            addItemDecoration(divider)
            adapter = deliveryTimeAdapter
        }

        // The bar's left view opens the pair drawer, and its right view opens order management.
        if (currencyTypeBar != null ) {
            currencyTypeBar!!.leftView?.setOnClickListener { showCurrencyDrawer() }
            currencyTypeBar!!.rightView?.setOnClickListener { OrderManageActivity.start(requireContext()) }
        }
        currencyTypeBar?.leftView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        // Chart interval tab changes are handed to ChartIntervalSelector, which is built from this
        // fragment and the tab layout's config.
        tabLayout?.configTabLayoutConfig {
            onSelectIndexChange = ChartIntervalSelector(this@CurrencyTradingFragment, this)
        }
        // The chart and its adapter are set up before any tab code runs, because loadKLineData
        // reads klineAdapter.
        initKlineChart()
        setupTabs()
    }
    /**
     * 显示币种选择左侧 Drawer 弹窗
     */
    fun showCurrencyDrawer() {
        // The drawer is built once. Later opens only move its selection to the current pair, since
        // TopDataEvent already keeps its data list current.
        if (currencyDrawerPopup == null) {
            currencyDrawerPopup = CurrencyDrawerPopupView(requireContext()).apply {
                setTitle(getString(R.string.tr_options))
                bitData?.let { setSelectedData(it) }
                setDataList(currencyList)
                // Picking a pair replaces bitData and calls refreshBitData. That repaints the
                // views, reloads the chart and moves the kline subscription to the new symbol.
                setSelectListener { selectedBitData ->
                    bitData = selectedBitData
                    refreshBitData()
                }
            }
        } else {
            bitData?.let { currencyDrawerPopup?.setSelectedData(it) }
        }

        XPopup.Builder(activity)
            .popupPosition(PopupPosition.Left)
            .dismissOnTouchOutside(true)
            .hasShadowBg(true)
            .asCustom(currencyDrawerPopup)
            .show()
    }

    fun showMoreChartPopup(anchorView: View? = horizontalDividerLine) {
        if (moreChartPopup == null) {
            moreChartPopup = MoreChartPopupView(requireContext()).apply {
                // Each choice sets the "more" tab title, sends Z0 and then V1 to the chart with a
                // code for that choice, and reloads history with keepData false, so the old bars
                // are cleared first. Time-sharing and one-minute both load "1min" and differ only
                // in the code given to V1.
                withDataTypeListener { dataType ->
                    when (dataType) {
                        KlinePeriod.DATA_TYPE_TIME_SHARING -> {
                            tvTabMoreTitle?.text =
                                getString(R.string.time_min_hour)
                            klineView?.apply {
                                Z0()
                                V1(4102)
                            }
                            loadKLineData("1min", false)
                        }

                        KlinePeriod.DATA_TYPE_ONE_MINUTE -> {
                            tvTabMoreTitle?.text = getString(R.string.time_one_min)
                            klineView?.apply {
                                Z0()
                                V1(4103)
                            }
                            loadKLineData("1min", false)
                        }

                        KlinePeriod.DATA_TYPE_FIVE_MINUTE -> {
                            tvTabMoreTitle?.text =
                                getString(R.string.time_five_min)
                            klineView?.apply {
                                Z0()
                                V1(4103)
                            }
                            loadKLineData("5min", false)

                        }

                        KlinePeriod.DATA_TYPE_HALF_HOUR -> {
                            tvTabMoreTitle?.text =
                                getString(R.string.time_thirty_min)
                            klineView?.apply {
                                Z0()
                                V1(4103)
                            }
                            loadKLineData("30min", false)
                        }

                        else -> {}
                    }
                }
            }
        }
        // The popup info is rebuilt on every show. It anchors the popup below anchorView, the
        // divider line by default, in view mode with clicks passing through.
        val popupInfo = XPopup.Builder(activity).popupInfo.apply {
            atView = anchorView
            isViewMode = true
            isClickThrough = true
            popupPosition = PopupPosition.Bottom
        }
        moreChartPopup?.let {
            it.popupInfo = popupInfo
            it.show()
        }
    }

    /**
     * Pause always unsubscribes kline push, so resume must subscribe again for the stored period.
     */
    override fun onResume() {
        super.onResume()
        // 恢复显示时，若 bitData 未初始化则从缓存读取
        if (bitData == null) {
            // When no pair was set, the pair saved under the default future key is restored, and
            // refreshBitData then loads its chart.
            bitData = MMKV.defaultMMKV().decodeParcelable(
                AppCache.getDefaultFutureKey(), HomeDataApi.BitData::class.java
            )
            refreshBitData()
        }
        // 恢复显示时更新交易对列表数据
        if (currencyList.isEmpty()) {
            currencyList = AppCache.getFilteredBitDataList(AppCache.FILTER_TYPE_THIRD)
        }

        // 订阅 K 线推送
        subscribeKline(period)
        // Delivery times are fetched only while the adapter is empty. Returning to the screen
        // therefore keeps the user's earlier choice.
        if (deliveryTimeAdapter?.data.isNullOrEmpty()) {
            loadFuturesTypes()
        }

    }

    /** 显示指标设置 Popup（MA/BOLL + MACD/KDJ/RSI/WR） */
    fun showSettingChartPopup(anchorView: View? = horizontalDividerLine) {
        if (settingChartPopup == null) {
            settingChartPopup = SettingChartPopupView(requireContext()).apply {
                // MA and BOLL each map to their own code when selected, and both map to 1003 when
                // deselected. Unknown types return before the chart is touched. The code is sent
                // to S0 after Z0.
                withMainTypeListener { mainType, isSelected ->
                    val mainIndicator = when (mainType) {
                        MainIndicatorType.MAIN_TYPE_MA -> if (isSelected) 1001 else 1003
                        MainIndicatorType.MAIN_TYPE_BOOL -> if (isSelected) 1002 else 1003
                        else -> return@withMainTypeListener
                    }
                    klineView?.apply {
                        Z0()
                        S0(mainIndicator)
                    }
                }

                // Each sub-indicator maps to its own code when selected, and all of them map to
                // 4001 when deselected. The chosen code goes to Q1 after Z0.
                withSubTypeListener { subType, isSelected ->
                    val subIndicator = when (subType) {
                        SubIndicatorType.SUB_TYPE_MACD -> if (isSelected) 4002 else 4001
                        SubIndicatorType.SUB_TYPE_KDJ -> if (isSelected) 4003 else 4001
                        SubIndicatorType.SUB_TYPE_RSI -> if (isSelected) 4004 else 4001
                        SubIndicatorType.SUB_TYPE_WR -> if (isSelected) 4005 else 4001
                        else -> return@withSubTypeListener
                    }
                    klineView?.apply {
                        Z0()
                        Q1(subIndicator)
                    }
                }
            }
        }
        // The only callbacks used mark the settings icon as selected while the popup is shown and
        // clear the mark on dismiss.
        val popupCallback = object : XPopupCallback {
            override fun onCreated(popupView: BasePopupView?) {}
            override fun onBackPressed(popupView: BasePopupView?): Boolean { return false }
            override fun beforeShow(popupView: BasePopupView?) {}
            override fun onDrag(popupView: BasePopupView?, value: Int, percent: Float, upOrLeft: Boolean) {}
            override fun onKeyBoardStateChanged(popupView: BasePopupView?, height: Int) {}
            override fun beforeDismiss(popupView: BasePopupView?) {}
            override fun onClickOutside(popupView: BasePopupView?) {}
            override fun onShow(popupView: BasePopupView?) {
                ivChartSettings?.isSelected   = true
            }
            override fun onDismiss(popupView: BasePopupView?) { ivChartSettings?.isSelected   = false }

        }
        val popupInfo = XPopup.Builder(activity).popupInfo.apply {
            atView = anchorView
            isViewMode = true
            isClickThrough = true
        }
        popupInfo.apply {
            xPopupCallback = popupCallback
            popupPosition = PopupPosition.Bottom
        }

       settingChartPopup?.apply {
            this.popupInfo = popupInfo
            show()
        }
    }

    /**
     * Full repaint from bitData. It also writes the pair name into the bar and the name label, and
     * refreshes the USDT balance.
     */
    fun refreshPriceViews() {
        val data = bitData ?: return
        currencyTypeBar?.setRightText(data.symbolName)

        // Colour and arrow follow the sign of priceChange. For example, -0.5 gives red and "↓",
        // while 0 or 0.5 gives the theme colour and "↑".
        if (bitData?.priceChange!! < 0) {
            tvCurrentPrice?.text = bitData?.price.toString()
            tvCurrentPrice?.setTextColor(ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null))
            tvCurrentPriceArrow?.text = "↓"
            tvCurrentPriceArrow?.setTextColor(
                ResourcesCompat.getColor(
                    resources, R.color.common_red_color_ff4757, null
                )
            )
            tvFloatPrice?.setTextColor(ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null))
        } else {
            tvCurrentPrice?.text = bitData?.price.toString()
            tvCurrentPrice?.setTextColor(ResourcesCompat.getColor(resources, R.color.common_theme_color, null))
            tvCurrentPriceArrow?.text = "↑"
            tvCurrentPriceArrow?.setTextColor(ResourcesCompat.getColor(resources, R.color.common_theme_color, null))
            tvFloatPrice?.setTextColor(ResourcesCompat.getColor(resources, R.color.common_theme_color, null))
        }
        tvFloatPrice?.text = data.priceChange.toString()
        tvFloatRate?.text = "${data.changeRate}%"
        tvOpenPrice?.text = data.openPrice.toString()
        // Turnover is formatted only when an activity is attached and turnover is non-null.
        // Otherwise the text is set to null, which a TextView shows as empty.
        tvTurnover?.text = attachActivity?.let { activity ->
            data.turnover?.let { turnover ->
                DecimalFormatter.formatVolume(turnover, data.turnover!!, activity)
            }
        }
        tvHighest?.text = data.highPrice.toString()
        tvLowest?.text = data.lowPrice.toString()
        tvCurrencyName?.text = data.symbolName
        tvCurrencyPrice?.text = data.price.toString()
        tvAvailableAmount?.text =
            "${getString(R.string.available)} ${DecimalFormatter.format(AppCache.getBalanceAmount("USDT"), 4)}USDT"
    }

    /**
     * Incremental update for a fresh snapshot of the same pair. The first snapshot, when bitData
     * is still null, falls back to the full refreshPriceViews. Labels that depend only on the
     * symbol are left untouched.
     */
    fun updateBitData(data: HomeDataApi.BitData?) {
        if (data == null) return

        if (bitData == null) {
            bitData = data
            refreshPriceViews()
            return
        }

        // 更新现价（根据涨跌设置颜色）
        if (data.priceChange!! < 0) {
            tvCurrentPrice?.text = data.price.toString()
            tvCurrentPrice?.setTextColor(ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null))
            tvFloatPrice?.setTextColor(ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null))
        } else {
            tvCurrentPrice?.text =data.price.toString()
            tvCurrentPrice?.setTextColor(ResourcesCompat.getColor(resources, R.color.common_theme_color, null))
            tvFloatPrice?.setTextColor(ResourcesCompat.getColor(resources, R.color.common_theme_color, null))
        }

        // 涨跌箭头：比较新旧价格
        val newPrice = data.price!!
        // The arrow compares against the previous snapshot, unlike the colour, which uses
        // priceChange. For example, 10.2 after 10.0 gives "↑", and an equal price leaves the arrow
        // as it was.
        val oldPrice = bitData!!.price!!
        if (newPrice > oldPrice) {
            tvCurrentPriceArrow?.text = "↑"
            tvCurrentPriceArrow?.setTextColor(ResourcesCompat.getColor(resources, R.color.common_theme_color, null))
        } else if (newPrice < oldPrice) {
            tvCurrentPriceArrow?.text = "↓"
            tvCurrentPriceArrow?.setTextColor(
                ResourcesCompat.getColor(
                    resources, R.color.common_red_color_ff4757, null
                )
            )
        }

        // Here the change is shown with 4 decimals, while refreshPriceViews shows it with
        // toString.
        tvFloatPrice?.text = DecimalFormatter.format(data.priceChange!!,4)
        tvFloatRate?.text = "${data.changeRate}%"
        tvOpenPrice?.text = data.openPrice.toString()
        tvTurnover?.text = attachActivity?.let { activity ->
            data.turnover?.let { turnover ->
                DecimalFormatter.formatVolume(turnover, data.turnover!!, activity)
            }
        }
        tvHighest?.text = data.highPrice.toString()
        tvLowest?.text = data.lowPrice.toString()
        tvCurrencyPrice?.text = data.price.toString()
        // bitData is replaced only at the end because the arrow comparison above needs the old
        // price.
        this.bitData = data
    }

    /**
     * Validates the amount, then places the order and leaves the confirm button disabled until a
     * callback here or in placeOrderAction enables it again.
     */
    @SuppressLint("RestrictedApi")
    fun submitOrder() {
        // 1. 验证输入：金额非空且已选合约
        val amountStr = etOrderAmount?.text.toString()
        if (amountStr.toDoubleOrNull() == null || selectedFuturesType == null) {
            ToastUtils.show(R.string.common_finish_input)
            return
        }
        var amount = amountStr.toDouble()
        // The amount must reach the selected minAmount. With a minAmount of 100, "50" shows the
        // minimum-amount toast and "100" passes.
        if(amount < selectedFuturesType?.minAmount?.toDouble()!!){
            ToastUtils.show(
                String.format(resources.getString(R.string.confirm_order_amount_hint_text), selectedFuturesType?.minAmount)
            )
            return
        }
        // 2. 禁用按钮防重复点击
        btnConfirm?.isEnabled = false
        etOrderAmount?.let { KeyboardUtils.hideSoftInput(it) }
        // Tab 0 of the option tabs means buy, and any other index means sell.
        val orderSide = tabOptLayout?.currentItemIndex ?: 0 // 0=买入, 1=卖出
        val futurePlaceApi = FuturePlaceApi()
        futurePlaceApi.setAmount(amountStr.toDouble())
        futurePlaceApi.setFuturesType(selectedFuturesType?.futuresType!!)
        // The symbol code is set only when the current pair has one.
        bitData?.symbolCode?.let { futurePlaceApi.setSymbolCode(it) }
        futurePlaceApi.setType(
            (if (orderSide == 0) TradeType.TRADE_TYPE_BUY else TradeType.TRADE_TYPE_SELL).type)
        // 3. 发送下单请求
        HttpRequest2(this).api(futurePlaceApi).request(object :
            HttpCallback<HttpData<FuturePlaceApi.Bean>>(this) {

            override fun onSuccess(e: HttpData<FuturePlaceApi.Bean>) {
                val bean =e.data
                // selectedFuturesType is read when the response arrives, so a delivery time chosen
                // during the request is the one passed on.
                bean?.let { placeOrderAction(it.id, selectedFuturesType!!) }
                // Without an order there is no detail request to enable the button again.
                if (bean == null) btnConfirm?.isEnabled = true

            }

            override fun onFail(e: Exception?) {
                super.onFail(e)
                btnConfirm?.isEnabled = true
            }

            // onEnd is overridden without calling super, so the base callback's end handling does
            // not run for this request.
            override fun onEnd(call: Call?) {
            }
        })
    }

    fun loadFuturesTypes() {
        HttpRequest2(this).api(FutureBeforePlaceApi()).request(object :
            HttpCallback<HttpData<FutureBeforePlaceApi.Bean>>(this) {
            override fun onSuccess(e: HttpData<FutureBeforePlaceApi.Bean>) {
                // Parses the pre-place response into the delivery-time choices and the flag passed
                // to the confirmation popup.
                hasDeliveryRight = e.data != null && e.data!!.futuresWinLoseSame
                // The types are copied into a new ArrayList. A missing list leaves futuresTypeList
                // null.
                futuresTypeList = e.data?.futuresTypes?.let { ArrayList(it) }
                val count = futuresTypeList?.size ?: 0
                // The first delivery time is preselected and applied to the fee label and the
                // amount hint. An empty list leaves selectedFuturesType as it was.
                if (count > 0) {
                    selectedIndex = 0
                    futuresTypeList!![0].isSelected = true
                    updateFuturesTypeUi(futuresTypeList!![0])
                }
                deliveryTimeAdapter?.setData(futuresTypeList)
            }
        })
    }

    /**
     * Fetches the newly placed order and opens the progress popup for it. onSuccess, onFail and
     * onEnd all enable the confirm button again, so it comes back on whatever the outcome.
     */
    fun placeOrderAction(orderId: Int, futuresType: FutureBeforePlaceApi.FuturesType) {
        val api = FutureDetailApi()
        api.setId(orderId)
        HttpRequest2(this).api(api).request(object :
            HttpCallback<HttpData<FuturesOrderListApi.Bean>>(this) {

            // A successful detail fetch also posts a balance refresh, since placing an order
            // changes the available amount.
            override fun onSuccess(e: HttpData<FuturesOrderListApi.Bean>) {
                btnConfirm?.isEnabled = true
                BalanceRefreshEvent.post(true)
                // Back press and outside touches are turned off, so the popup closes only through
                // its own actions.
                val builder = XPopup.Builder(activity)
                builder.popupInfo.isDismissOnBackPressed = false
                builder.popupInfo.isDismissOnTouchOutside = false
                ConfirmOrderProgressPopupView(requireContext()).apply {
                    setBitData(this@CurrencyTradingFragment.bitData)
                    setFuturesType(futuresType)
                    setFuturesWinLoseSame(this@CurrencyTradingFragment.hasDeliveryRight)
                    setOrderBean(e.data)
                    // The finish action gets the fragment, the order id and the popup. The tick
                    // action gets the popup and the fragment.
                    setOnFinish(ConfirmOrderDismissAction(this@CurrencyTradingFragment, orderId, this))
                    setOnConfirm(ConfirmOrderNoopAction)
                    setOnTick(ConfirmOrderBindAction(this, this@CurrencyTradingFragment))
                    popupInfo = builder.popupInfo
                    show()
                }
            }

            override fun onStart(call: Call?) {
            }

            override fun onFail(e: Exception?) {
                btnConfirm?.isEnabled = true
            }

            override fun onEnd(call: Call?) {
                super.onEnd(call)
                btnConfirm?.isEnabled = true
            }
        })
    }

    /**
     * Fetches the same order again and hands it to the popup together with the current bitData.
     */
    fun refreshOrderDetail(orderId: Int, popup: ConfirmOrderProgressPopupView) {
        val api = FutureDetailApi()
        api.setId(orderId)
        HttpRequest2(this).api(api).request(object :
            HttpCallback<HttpData<FuturesOrderListApi.Bean>>(this) {

            override fun onStart(call: Call?) {
            }

            override fun onSuccess(e: HttpData<FuturesOrderListApi.Bean>) {
                popup.updateOrderInfo(bitData, e.data)
            }

            // Failures are silent, and the popup keeps showing the last order info it received.
            override fun onFail(e: Exception?) {
            }
        })
    }

    /**
     * Creates the adapter and attaches it with o1, then styles the chart with the theme, red and
     * line colours.
     */
    fun initKlineChart() {
        klineAdapter = KLineChartAdapter()
        klineView?.apply {
            V1(4102)
            H3(20f)
            E3(ResourcesCompat.getColor(resources, R.color.common_theme_color, null))
            J3(ResourcesCompat.getColor(resources, R.color.common_color_96ced6, null))
            o1(klineAdapter)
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
            // One of the settings is given a fifth of the display width in pixels.
            x2(requireActivity().windowManager.defaultDisplay.width / 5)
            w1(6001)
            w2 { _, _, _ -> }
            G2(200f)
            W3(8001)
            V3(Color.DKGRAY, true)
            d3(40f)
            v1(true)
            setSlidListener(EmptySlidListener())
            setValueFormatter(DecimalPriceFormatter())
            setVolFormatter(QuantityFormatter())
            setDateTimeFormatter(DateKeyFormatter())
            n(3f)
            o(0.5f)
        }
    }

    fun setupTabs() {
        val layout = tabOptLayout
        // Nothing is configured when tabOptLayout is absent. submitOrder then treats the side as
        // buy, since its index defaults to 0.
        layout?.configTabLayoutConfig(TabLayoutConfigurer(layout, this))
    }

    @SingleClick
    override fun onClick(view: View) {
        // Routes the three views registered in initView.
        when (view.id) {
            R.id.btn_confirm -> {
                submitOrder()
            }

            R.id.iv_chart_settings -> {
                showSettingChartPopup()
            }

            // The title above the delivery times offers them in a bottom popup as well.
            R.id.tv_delivery_time -> {
                // No popup opens until loadFuturesTypes has produced a list.
                val types = futuresTypeList ?: return
                val popup = SelectDeliveryTimeBottomPopupView(requireContext()).withDataList(types)
                popup.itemSelectListener = { item, position -> selectFuturesType(item, position) }
                XPopup.Builder(activity).asCustom(popup).show()
            }
        }
    }

    /**
     * Kline push stops while the fragment is paused, and onResume subscribes again.
     */
    override fun onPause() {
        super.onPause()
        unsubscribeKline()
    }

    /** Selects the delivery time tapped in the list or chosen in its popup. */
    private fun selectFuturesType(item: FutureBeforePlaceApi.FuturesType, position: Int) {
        // 取消其他选中，选中当前
        deliveryTimeAdapter?.data?.forEach { type ->
            type.isSelected = type.futuresType == item.futuresType
        }
        // Entries are matched by their futuresType value, not by position, so every entry sharing
        // the tapped value is marked selected.
        selectedIndex = position
        deliveryTimeAdapter?.notifyDataSetChanged()
        updateFuturesTypeUi(item)
    }

    /**
     * Stores the delivery time used by submitOrder and shows its fee percentage and minimum amount
     * in the form.
     */
    fun updateFuturesTypeUi(ft: FutureBeforePlaceApi.FuturesType?) {
        selectedFuturesType = ft
        tvOrderHandlingFee?.text =
            "${resources.getString(R.string.confirm_order_handling_fee_text)} ${selectedFuturesType?.fee}%"
        etOrderAmount?.hint =
            String.format(
                resources.getString(R.string.confirm_order_amount_hint_text),
                selectedFuturesType?.minAmount
            )
    }

    /**
     * Does nothing without a current pair. It repaints the views, returns the chart tabs to the
     * first one and makes sure the subscription follows the pair.
     */
    fun refreshBitData() {
        val bit = bitData?:return
        bitData = bit
        refreshPriceViews()
        // When tabLayout.currentItemIndex is 0, 15-minute bars load here directly. Otherwise the call is left
        // to tabLayout.setCurrentItem(0).
        if (tabLayout?.currentItemIndex == 0) {
            // The chart keeps its bars until the new history arrives, because keepData false
            // clears them only when the request starts.
            loadKLineData("15min")
        } else {
            tabLayout?.setCurrentItem(0)
        }
        // The stored period is used here. When tab 0 was already current, loadKLineData has just
        // set it to "15min".
        subscribeKline(period)
    }

    /**
     * Entry point for switching the pair from outside. The pair is non-null, so the refresh always
     * proceeds.
     */
    fun setBitDataAndRefresh(bitData: HomeDataApi.BitData) {
        this.bitData = bitData
        refreshBitData()
    }

    /**
     * Loads chart history over HTTP and subscribes to push for the same period right away, without
     * waiting for the response.
     */
    fun loadKLineData(period: String, keepData: Boolean = false) {
        val bit = bitData?:return
        // The bar count is taken before the request, so it reflects the chart before onStart
        // clears anything.
        val dataCount = klineAdapter?.count
        val api = KLineApi()
        bit.symbolCode?.let { api.setSymbolCode(it) }
        api.setPeriod(period)

        // 通过 HTTP 拉取 K 线历史数据，之后由 WebSocket 推送更新
        HttpRequest2(this).api(api)
            .request(object : HttpCallback<HttpListData<KLineApi.Bean>>(this) {
                // With keepData false the adapter's data is cleared at the start. c4 is called
                // before the request, and Y0 is called on success or failure.
                override fun onStart(call: Call?) {
                    if (!keepData) {
                        klineAdapter?.dataSource?.clear()
                    }
                    klineView?.c4()
                }

                override fun onSuccess(e: HttpListData<KLineApi.Bean>) {
                    klineView?.Y0()
                    val bean = e.data
                    // An empty or missing tick list leaves the current bars in place.
                    if (!bean?.tick.isNullOrEmpty()) {
                        klineData = e.data?.tick!!.toMutableList()
                        // 条数与现有数据相同时去掉最早一条
                        if (klineData.isNotEmpty() && dataCount != null &&dataCount == klineData.size) {
                            // With 300 bars shown before the request and 300 returned, bars 2 to
                            // 300 are shown, 299 in all. Any other count is shown in full.
                            klineData = klineData.subList(1, klineData.size)
                        }
                        klineAdapter?.resetData(klineData)
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    klineView?.Y0()
                }
            })

        subscribeKline(period)
    }

    /**
     * Needs a pair and a non-empty period. It sends
     * {"controller":"Kline","action":"subscribe","data":{"symbolCode","period"}} over the shared
     * WebSocket client.
     */
    fun subscribeKline(period: String?) {
        if (bitData != null && !period.isNullOrEmpty()) {
            if (subscribedSymbol.isNotEmpty()) {
                // 交易对或周期变化时，先取消旧订阅
                if (subscribedSymbol != bitData?.symbolCode || this.period != period) {
                    // The unsubscribe must run before the fields below are overwritten, because it
                    // sends the stored symbol and period. For example, moving from 15min to 5min
                    // on one symbol unsubscribes 15min and then subscribes 5min.
                    unsubscribeKline()
                }
            }
            subscribedSymbol = bitData?.symbolCode.toString()
            this.period = period
            val subscribeJson = JSONObject()
            subscribeJson.put("controller", "Kline")
            subscribeJson.put("action", "subscribe")
            val subscribeData = JSONObject()
            subscribeData.put("symbolCode", subscribedSymbol)
            subscribeData.put("period", this.period)
            subscribeJson.put("data", subscribeData)
            WebSocketClient.getInstance().send(subscribeJson.toString())
        }
    }

    /**
     * Sends the unsubscribe message matching the stored symbol and period. It does nothing when no
     * symbol is recorded.
     */
    fun unsubscribeKline() {
        if (subscribedSymbol.isEmpty()) return
        val cancelJson = JSONObject()
        cancelJson.put("controller", "Kline")
        cancelJson.put("action", "unsubscribe")
        val cancelData = JSONObject()
        cancelData.put("symbolCode", subscribedSymbol)
        cancelData.put("period", period)
        cancelJson.put("data", cancelData)
        WebSocketClient.getInstance().send(cancelJson.toString())
        // Clearing the symbol makes repeated calls send nothing. period is kept so the next
        // subscribeKline can compare against it.
        subscribedSymbol = ""
    }

    /**
     * newInstance returns a plain fragment with no arguments. The pair is supplied later through
     * setBitDataAndRefresh or restored in onResume.
     */
    companion object {
        @Log
        fun newInstance(): CurrencyTradingFragment {
            return CurrencyTradingFragment()
        }
    }

}
