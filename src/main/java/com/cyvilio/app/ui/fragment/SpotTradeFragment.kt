/*
 * Runs a leveraged trading screen for one selected pair: a header with price and change, an order
 * form with limit or market price, buy or sell side, leverage and a percentage slider, a live
 * order book, and three child order lists. The selected pair lives in currentBitData, and
 * updateHeader copies it into the header and then calls refreshOrderUi, loadDepth and the two
 * estimate helpers. subscribeDepth and unsubscribeDepth keep at most one WebSocket depth
 * subscription, named by subscribedSymbol, opened in onResume and closed in onPause; DepthEvent
 * pushes are drawn only while that symbol matches. The order book is first filled by the HTTP
 * snapshot from loadDepth and then replaced by pushes. Text watchers and slider callbacks
 * recompute amounts as the user types, and btn_spot opens a confirmation popup whose confirm
 * action calls submitOrder.
 */
package com.cyvilio.app.ui.fragment

import callback.HttpCallback
import request.HttpRequest2
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import aop.Log
import aop.SingleClick
import base.BaseActivity
import base.BaseListFragment
import com.angcyo.tablayout.DslTabLayout
import com.cyvilio.app.bean.DepthBean
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.api.SpotDepthApi
import com.cyvilio.app.http.api.SwapChangeLeverApi
import com.cyvilio.app.http.api.SwapPlaceApi
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.CurrencyChartActivity
import com.cyvilio.app.ui.activity.SwapPositionOrderActivity
import com.cyvilio.app.ui.activity.SpotPositionListActivity
import com.cyvilio.app.ui.adapter.DepthAdapter
import com.cyvilio.app.ui.popup.AdjustLeverageBottomPopupView
import com.cyvilio.app.ui.popup.CurrencyDrawerPopupView
import com.cyvilio.app.ui.popup.SwapOrderPopupView
import com.cyvilio.widget.layout.SettingBar
import com.cyvilio.widget.layout.WrapRecyclerView
import com.cyvilio.widget.view.DrawableTextView
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mmkv.MMKV
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import app.trade.model.PriceType
import app.trade.model.TradeType
import event.StateCenter
import event.DepthEvent
import event.TopDataEvent
import okhttp3.Call
import org.json.JSONObject
import toast.ToastUtils
import websocket.WebSocketClient
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import format.DecimalFormatter
import util.SpanHelper.highlight

/**
 * 合约交易
 */
class SpotTradeFragment : BaseListFragment<BaseActivity?>(), OnRefreshListener,
    Observer<Boolean?>, OnSeekChangeListener {
    /**
     * The tags let setupCurrentFragments find child fragments already held by childFragmentManager
     * after the fragment is recreated, so it reuses them instead of adding a second copy;
     * switchFragment maps the same strings back to the fragment fields.
     */
    companion object {
        const val TAG_CURRENT_ENTRUST_FRAGMENT: String = "tag_current_entrust_fragment"
        const val TAG_CURRENT_POSITION_FRAGMENT = "tag_current_position_fragment"

        @Log
        fun newInstance(): SpotTradeFragment {
            return SpotTradeFragment()
        }
    }

    /**
     * Each view is found on first access and kept by lazy for the life of this fragment instance,
     * so whatever the first lookup returns, null included, is reused from then on.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.refresh_layout) }
    private val tabLayout: DslTabLayout? by lazy { findViewById(R.id.tab_layout) }

    private val miningNameView: TextView? by lazy { findViewById(R.id.tv_mining_name) }
    private val floatRateView: TextView? by lazy { findViewById(R.id.tv_float_rate) }
    private val floatRateArrowView: TextView? by lazy { findViewById(R.id.tv_float_rate_arrow) }
    private val priceTypeView: TextView? by lazy { findViewById(R.id.tv_price_type) }

    /**
     * marketPriceEdit is shown only in market mode and holds the market-price label text;
     * newestPriceEdit holds the typed limit price that the limit formulas parse.
     */
    private val marketPriceEdit: EditText? by lazy { findViewById(R.id.et_market_price) }
    private val leverView: TextView? by lazy { findViewById(R.id.tv_lever) }

    private val newestPriceEdit: EditText? by lazy { findViewById(R.id.et_newest_price) }
    private val newestPriceUnitView: DrawableTextView? by lazy { findViewById(R.id.et_newest_price_unit) }
    private val spotCountEdit: EditText? by lazy { findViewById(R.id.et_spot_count) }
    private val spotCountUnitView: DrawableTextView? by lazy { findViewById(R.id.et_spot_count_unit) }
    private val aboutPriceView: DrawableTextView? by lazy { findViewById(R.id.tv_about_price) }
    private val usableAmountBar: SettingBar? by lazy { findViewById(R.id.tv_usable_amount) }

    private val seekBar: IndicatorSeekBar? by lazy { findViewById(R.id.seekBar) }
    private val seekBarSell: IndicatorSeekBar? by lazy { findViewById(R.id.seekBar_sell) }

    /**
     * Not private, unlike the other views; refreshOrderUi switches its label between buy_long and
     * buy_short by the selected side.
     */
    val spotButton: TextView? by lazy {
        findViewById(R.id.btn_spot)
    }

    // 当前委托
    private val currentTabLayout: DslTabLayout? by lazy { findViewById(R.id.current_tab_layout) }
    private val entrustListTitleView: TextView? by lazy { findViewById(R.id.tv_entrust_list_title) }
    private val positionListTitleView: TextView? by lazy { findViewById(R.id.tv_position_list_title) }
    private val spotEntrustListTitleView: TextView? by lazy { findViewById(R.id.tv_spot_entrust_list_title) }

    private val newestPriceTitleView: TextView? by lazy { findViewById(R.id.tv_newest_price_title) }
    private val quantityTitleView: TextView? by lazy { findViewById(R.id.tv_quantity_title) }

    private val currentPriceView: TextView? by lazy { findViewById(R.id.tv_current_price) }
    private val currentPriceAboutView: TextView? by lazy { findViewById(R.id.tv_current_price_about) }

    private val maxAmountBar: SettingBar? by lazy { findViewById(R.id.tv_max_amount) }
    private val marginBar: SettingBar? by lazy { findViewById(R.id.tv_margin) }

    // ================= 深度列表 =================
    private var buyAdapter: DepthAdapter? = null
    /**
     * Both adapters are created in initAdapters and fed from two sources: the loadDepth snapshot
     * and the DepthEvent pushes. Each setData call replaces the whole side of the book.
     */
    private var sellAdapter: DepthAdapter? = null

    private val heightCurrencyList: WrapRecyclerView? by lazy { findViewById(R.id.rv_height_currency) }
    private val lowCurrencyList: WrapRecyclerView? by lazy { findViewById(R.id.rv_low_currency) }
    /**
     * These three are assigned in setupCurrentFragments; onRefresh, the submitOrder success
     * callback and switchFragment read them and throw UninitializedPropertyAccessException if it
     * has not run yet.
     */
    private lateinit var currentEntrustListFragment: EntrustListFragment
    private lateinit var currentPositionListFragment: EntrustListFragment2
    private lateinit var spotEntrustListFragment: SpotEntrustListFragment

    /**
     * Holds the latest transaction only; setupCurrentFragments and switchFragment each begin a new
     * one and commit it at once, so it is never reused.
     */
    private var fragmentTransaction: FragmentTransaction? = null

    // ================= 币种选择相关 =================
    private var currencyDrawer: CurrencyDrawerPopupView? = null
    /**
     * The selected pair. It stays null until onResume restores it from MMKV, the drawer or
     * setBitData sets it, or the first ticker push adopts it; many methods return early while it
     * is null, and updateTicker replaces it with each newer push for the same symbol.
     */
    var currentBitData: HomeDataApi.BitData? = null
    /**
     * Filled from AppCache on resume when empty and replaced on every TopDataEvent; the drawer
     * receives the same list.
     */
    private var bitDataList: MutableList<HomeDataApi.BitData> = ArrayList<HomeDataApi.BitData>()

    /**
     * Starts as limit, which is why initView hides marketPriceEdit; the tv_price_type click flips
     * it between limit and market.
     */
    private var priceType: PriceType = PriceType.PRICE_TYPE_LIMIT
    /**
     * Starts at 125, the same value as the popup's maximum, and changes only in changeLeverage's
     * success callback. Limit formulas multiply the balance by it and divide the margin by it.
     */
    private var leverage = 125
    /**
     * Holds the symbolCode of the active depth subscription, or an empty string when none is
     * active; the DepthEvent filter and unsubscribeDepth both depend on it.
     */
    private var subscribedSymbol: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_swap
    }

    override fun initView() {
        setOnClickListener(
            R.id.tv_mining_name,
            R.id.iv_floating,
            R.id.tv_price_type,
            R.id.tv_lever,
            R.id.tv_history_entrust,
            R.id.btn_spot
        )

        // The label follows the starting price type, so it must agree with the marketPriceEdit
        // visibility set on the next line.
        priceTypeView?.setText(getString(priceType.label))

        marketPriceEdit?.setVisibility(View.GONE)

        // 仓位滑动条
        seekBar?.setOnSeekChangeListener(this)
        seekBarSell?.setOnSeekChangeListener(this)

        // Only pull-to-refresh is used here; load-more stays off because the screen has no paged
        // list of its own.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener(this)

        initListeners()
        // Runs after initListeners and before initAdapters; the adapters must exist before any
        // depth data arrives through initData or onResume.
        setupCurrentFragments()
        initAdapters()
    }

    /**
     * One transaction adds up to three list fragments into the same container, with no hiding
     * here, so switchFragment decides which one is visible. A fragment found by tag is cast and
     * reused as is, and the count callbacks are attached only to newly created instances.
     */
    private fun setupCurrentFragments() {
        fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction?.apply {

            // 当前委托
            val current = childFragmentManager.findFragmentByTag(TAG_CURRENT_ENTRUST_FRAGMENT)
            currentEntrustListFragment =
                if (current == null) {
                    EntrustListFragment.newInstance(currentBitData).apply {
                        // The title shows the list size in parentheses, e.g. a list of 3 gives the
                        // open_orders text followed by (3).
                        setDataCallback { dataList -> entrustListTitleView?.text = resources.getString(R.string.open_orders) + "(${dataList.size})" }
                    }
                } else current as EntrustListFragment
            if (!currentEntrustListFragment.isAdded) {
                add(R.id.fragment_container_view, currentEntrustListFragment, TAG_CURRENT_ENTRUST_FRAGMENT)
            }

            // 当前仓位
            val position = childFragmentManager.findFragmentByTag(TAG_CURRENT_POSITION_FRAGMENT)
            currentPositionListFragment =
                if (position == null) {
                    EntrustListFragment2().apply {
                        setPositionsCallback { dataList -> positionListTitleView?.text = resources.getString(R.string.positions) + "(${dataList.size})" }
                    }
                } else position as EntrustListFragment2
            if (!currentPositionListFragment.isAdded) {
                add(R.id.fragment_container_view, currentPositionListFragment, TAG_CURRENT_POSITION_FRAGMENT)
            }

            // 现货委托
            val spot = childFragmentManager.findFragmentByTag(SpotEntrustListFragment.TAG)
            spotEntrustListFragment =
                if (spot == null) {
                    SpotEntrustListFragment.newInstance(currentBitData).apply {
                        // The list here is nullable; with a null list the parentheses contain the
                        // text null instead of a number.
                        setCallback { dataList -> spotEntrustListTitleView?.text = resources.getString(R.string.spot_orders) + "(${dataList?.size})" }
                    }
                } else spot as SpotEntrustListFragment
            if (!spotEntrustListFragment.isAdded) {
                add(R.id.fragment_container_view, spotEntrustListFragment, SpotEntrustListFragment.TAG)
            }

            // commit only schedules the transaction, so isAdded on the new fragments becomes true
            // after the main thread runs it, not on return.
            commit()
        }
    }

    /**
     * 显示币种选择弹窗
     */
    private fun showCurrencyDrawer() {
        // The drawer is built once and kept; later calls only move its selection to the current
        // pair. Picking an item sets currentBitData, refreshes the header and calls
        // subscribeDepth, which sends an unsubscribe for the old symbol first when it differs.
        if (currencyDrawer == null) {
            currencyDrawer = CurrencyDrawerPopupView(requireContext()).apply {
                setTitle(resources.getString(R.string.common_futures_text))
                if (currentBitData != null) {
                    setSelectedData(currentBitData!!)
                }
                setDataList(bitDataList)
                setSelectListener { item ->
                    currentBitData = item
                    updateHeader()
                    subscribeDepth()
                }
            }
        } else if (currentBitData != null) {
            currencyDrawer?.setSelectedData(currentBitData!!)
        }
        // The drawer slides in from the left with a shadow and closes on an outside touch.
        val builder = XPopup.Builder(activity)
        builder.popupInfo.popupPosition = PopupPosition.Left
        builder.dismissOnTouchOutside(true).hasShadowBg(true).asCustom(currencyDrawer).show()
    }

    /**
     * 根据滑动条百分比更新数量输入
     * @param percent 滑动条百分比 (0-100)
     */
    private fun updateAmountBySeek(percent: Float) {
        val symbol: String? =
            currentBitData?.symbolName?.substringBefore("/")

        if (priceType == PriceType.PRICE_TYPE_MARKET && tabLayout?.currentItemIndex == 0) {
            // 市价买入：根据滑动条百分比计算可用 USDT 数量
            val availableUsdtCount: Double =
                AppCache.CACHE_ACCESSOR.getBalanceAmount("USDT") * percent / 100
            // 根据当前价格计算可买数量
            val countStr: String? =
                currentBitData?.price?.let { DecimalFormatter.format(availableUsdtCount / it, 4) }
            val usdtCountStr = DecimalFormatter.format(availableUsdtCount, 4)

            spotCountEdit?.setText(countStr)
            aboutPriceView?.text = "\u2248 $usdtCountStr USDT".highlight(
                usdtCountStr,
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
        } else if (priceType == PriceType.PRICE_TYPE_LIMIT && tabLayout?.currentItemIndex == 0) {
            // 限价买入：按杠杆和滑动条百分比计算可开数量
            val availableUsdtCount: Double =
                AppCache.CACHE_ACCESSOR.getBalanceAmount("USDT") * leverage * percent / 100
            val priceStr: String = newestPriceEdit?.text.toString()

            if (priceStr.toDoubleOrNull() == null) {
                spotCountEdit?.setText(null)
            } else {
                val price = priceStr.toDouble()
                val count = availableUsdtCount / price
                val countStr = DecimalFormatter.format(count, 4)

                spotCountEdit?.setText(countStr)
            }
        } else if (priceType == PriceType.PRICE_TYPE_MARKET && tabLayout?.currentItemIndex == 1) {
            // 市价卖出：根据滑动条百分比计算可卖币种数量
            val availableCoinCount: Double? =
                symbol?.let {
                    AppCache.CACHE_ACCESSOR.getBalanceAmount(it) * percent / 100
                }
            val coinCountStr: String? =
                availableCoinCount?.let { DecimalFormatter.format(it, 4) }

            spotCountEdit?.setText(coinCountStr)

            // 显示约等于 USDT 的数量
            val price = currentBitData?.price
            val usdtCount =
                if (availableCoinCount != null && price != null) availableCoinCount * price else null
            val usdtCountStr = if (usdtCount != null) DecimalFormatter.format(usdtCount, 2) else null
            aboutPriceView?.text = "\u2248 $usdtCountStr USDT".highlight(
                usdtCountStr.toString(),
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
        } else if (priceType == PriceType.PRICE_TYPE_LIMIT && tabLayout?.currentItemIndex == 1) {
            // 限价卖出：按杠杆和滑动条百分比计算可开数量
            val availableCount: Double =
                AppCache.CACHE_ACCESSOR.getBalanceAmount("USDT") * leverage * percent / 100

            val priceStr: String = newestPriceEdit?.text.toString()

            if (priceStr.toDoubleOrNull() == null) {
                spotCountEdit?.setText(null)
            } else {
                val price = priceStr.toDouble()
                val countStr = DecimalFormatter.format(availableCount / price, 4)

                spotCountEdit?.setText(countStr)
            }
        }
    }

    /**
     * 市价时按数量估算 USDT 价值，限价时按数量和价格计算保证金
     */
    private fun updateTotalAmount() {
        val countStr: String = spotCountEdit?.text.toString()
        val priceStr: String = newestPriceEdit?.text.toString()

        if (priceType == PriceType.PRICE_TYPE_MARKET) {
            // An empty or unparseable count is treated as 0 in market mode, so the approximate
            // text shows zero times the price instead of being cleared.
            val count: Double = countStr.toDoubleOrNull() ?: 0.0
            val price = currentBitData?.price
            val usdtCount = if (price != null) price * count else null
            val usdtCountStr: String? =
                if (usdtCount != null) DecimalFormatter.format(usdtCount, 4) else null
            val aboutText = "\u2248 $usdtCountStr USDT"

            // When the pair has no price, the approximate text is cleared to null rather than
            // showing a placeholder.
            aboutPriceView?.text = if (usdtCountStr != null) aboutText.highlight(
                usdtCountStr,
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            ) else null
        } else {
            if (countStr.toDoubleOrNull() == null || priceStr.toDoubleOrNull() == null) {
                marginBar?.setRightText("0.00 USDT")
                return
            }
            // 保证金 = 数量 * 价格 / 杠杆
            val totalAmount: Double =
                countStr.toDouble() * priceStr.toDouble() / leverage

            marginBar?.setRightText(DecimalFormatter.format(totalAmount, 3) + " USDT")
        }
    }

    /**
     * 市价时按数量估算 USDT 价值，限价时按价格更新最大可开数量
     */
    private fun updateEstimatedPrice() {
        val symbol: String? =
            currentBitData?.symbolName?.substringBefore("/")

        if (priceType == PriceType.PRICE_TYPE_MARKET) {
            val countStr: String = spotCountEdit?.text.toString()

            if (countStr.toDoubleOrNull() == null) {
                // An unparseable count shows a fixed zero placeholder with the zero part
                // highlighted.
                aboutPriceView?.text = "\u2248 00.00 USDT".highlight(
                    "00.00",
                    ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
                )
            } else {
                val usdtCount: String? =
                    currentBitData?.price?.let { DecimalFormatter.format(countStr.toDouble() * it, 2) }
                val usdtCountStr = usdtCount.toString()
                val aboutText = "\u2248 $usdtCountStr USDT"

                aboutPriceView?.text = aboutText.highlight(
                    usdtCountStr,
                    ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
                )
            }
        } else {
            val priceStr: String = newestPriceEdit?.text.toString()
            // An unparseable price returns here and leaves the previous maximum text on screen
            // unchanged.
            if (priceStr.toDoubleOrNull() == null) return

            // Example: a balance of 200 USDT, leverage 10 and a typed price of 25 give 200 × 10 /
            // 25 = 80 units of the base coin.
            val usableCount: Double =
                AppCache.CACHE_ACCESSOR.getBalanceAmount("USDT") * leverage / priceStr.toDouble()
            val usableCountStr =
                DecimalFormatter.format(usableCount, 4)

            maxAmountBar?.setRightText("$usableCountStr $symbol")
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A pull refresh reloads the depth snapshot and every child list together.
        loadDepth()
        // These refresh calls need setupCurrentFragments to have assigned the lateinit fields.
        currentEntrustListFragment.refresh()
        currentPositionListFragment.refresh()
        spotEntrustListFragment.refresh()
    }

    @SingleClick
    override fun onClick(view: View) {
        super.onClick(view)
        // Each id here was registered in initView; ids not listed reach only super.onClick.
        when (view.id) {
            R.id.iv_floating -> {
                CurrencyChartActivity.start(requireContext(), currentBitData, 2)
            }

            R.id.tv_mining_name -> showCurrencyDrawer()

            R.id.tv_price_type -> {
                // Only the two known types swap with each other; any other PriceType value stays
                // as it is. refreshOrderUi then clears the count and resets the sliders for the
                // new mode.
                when (priceType) {
                    PriceType.PRICE_TYPE_MARKET -> {
                        priceType = PriceType.PRICE_TYPE_LIMIT
                        marketPriceEdit?.setVisibility(View.GONE)
                    }

                    PriceType.PRICE_TYPE_LIMIT -> {
                        priceType = PriceType.PRICE_TYPE_MARKET
                        marketPriceEdit?.setVisibility(View.VISIBLE)
                    }
                    else -> {}
                }
                priceTypeView?.text = getString(priceType.label)
                refreshOrderUi()
            }

            // The popup offers 0 to 125 with 6 ticks and opens at the current leverage. The chosen
            // value goes to the server through changeLeverage and is applied locally only after a
            // successful response.
            R.id.tv_lever -> {
                val builder = XPopup.Builder(requireContext())
                AdjustLeverageBottomPopupView(requireContext()).apply {
                    setMinValue(0f)
                    setMaxValue(125f)
                    setTickCount(6)
                    setLeverValue(this@SpotTradeFragment.leverage)
                    listener = { value: Int ->
                        changeLeverage(value)
                    }
                    popupInfo = builder.popupInfo
                }.show()
            }

            R.id.tv_history_entrust -> {
                // Index 2 of the child tabs opens the spot position list; any other index, null
                // included, opens the swap order screen.
                if (currentTabLayout?.currentItemIndex != 2) SwapPositionOrderActivity.start(requireContext())
                else SpotPositionListActivity.start(requireContext())
            }

            R.id.btn_spot -> {
                // Runs the same three checks as submitOrder; each failing check returns without
                // feedback and no popup opens.
                val countStr: String = spotCountEdit?.text.toString()
                val priceStr: String = newestPriceEdit?.text.toString()
                if (currentBitData == null) {
                    return
                }
                if (countStr.toDoubleOrNull() == null) {
                    return
                }
                if (priceType == PriceType.PRICE_TYPE_LIMIT && priceStr.toDoubleOrNull() == null) {
                    return
                }
                // With tabLayout missing the index falls back to 0, so the order is shown as a
                // buy.
                val currentIndex: Int = tabLayout?.currentItemIndex ?: 0
                val builder = XPopup.Builder(activity)
                SwapOrderPopupView(requireContext()).apply {
                    setBitData(currentBitData)
                    setTradeType(
                        if (currentIndex == 0) TradeType.TRADE_TYPE_BUY else TradeType.TRADE_TYPE_SELL)
                    setEntrustType(getString(priceType.label))
                    setLeverage(this@SpotTradeFragment.leverage)
                    if (priceType == PriceType.PRICE_TYPE_LIMIT) {
                        setPrice(priceStr)
                    } else {
                        setPrice(getString(R.string.good_market_price))
                    }
                    setOrderCount(countStr.toDouble())
                    // Market orders show a cost of 0.0. Limit orders show the margin formatted to
                    // 3 places and parsed back to Double, e.g. 2 × 30000 / 10 = 6000.
                    setOrderCost(
                        if (priceType == PriceType.PRICE_TYPE_MARKET) 0.0 else DecimalFormatter.format(
                            countStr.toDouble() * priceStr.toDouble() / this@SpotTradeFragment.leverage,
                            3
                        ).toDouble())

                    // submitOrder reads the count and price fields again at confirm time instead
                    // of reusing the values passed to the popup.
                    confirmListener = {
                        submitOrder()
                    }
                    popupInfo = builder.popupInfo
                }.show()
            }
        }
    }

    /**
     * The saved pair is read from MMKV under the default swap key only while no pair is selected;
     * if nothing is stored, currentBitData stays null and updateHeader returns at once.
     */
    override fun onResume() {
        super.onResume()
        if (currentBitData == null) {
            val mmkv = MMKV.defaultMMKV()
            currentBitData = mmkv.decodeParcelable<HomeDataApi.BitData>(
                AppCache.CACHE_ACCESSOR.getDefaultSwapKey(),
                HomeDataApi.BitData::class.java
            )
            updateHeader()
        }
        if (bitDataList.isEmpty()) {
            bitDataList = AppCache.CACHE_ACCESSOR.getFilteredBitDataList(AppCache.FILTER_TYPE_SECOND).toMutableList()
        }
        // Called on every resume to pair with the unsubscribe in onPause. When the symbol is
        // unchanged, subscribeDepth sends a new subscribe without an unsubscribe first.
        subscribeDepth()
    }

    override fun onPause() {
        super.onPause()
        // unsubscribeDepth empties subscribedSymbol, so any DepthEvent that arrives while paused
        // fails the filter in initData.
        unsubscribeDepth()
    }

    private fun changeLeverage(lever: Int) {
        // Sends the pair's symbolCode, which may be null, and the requested rate; the response
        // body is not read.
        HttpRequest2(this)
            .api(
                SwapChangeLeverApi().apply {
                    setSymbolCode(currentBitData?.symbolCode)
                    setLeverRate(lever)
                }
            )
            .request(object : HttpCallback<HttpListData<SpotDepthApi.Bean?>>(this) {
                override fun onSuccess(result: HttpListData<SpotDepthApi.Bean?>) {
                    // Leverage and its label change only in onSuccess. Any other outcome keeps the old
                    // value, so later orders still use it.
                    leverage = lever
                    leverView?.setText("${leverage}x")
                    refreshOrderUi()
                }

                // The empty onStart replaces whatever HttpCallback does when a request starts.
                override fun onStart(call: Call?) {}
            })
    }

    /**
     * Places an opening order from the current inputs after checking them again, since the popup's
     * confirm can run after the fields were edited. The price is sent only for limit orders, and
     * the direction comes from the side tab.
     */
    private fun submitOrder() {
        val countStr: String = spotCountEdit?.text.toString()
        val priceStr: String = newestPriceEdit?.text.toString()

        if (currentBitData == null) {
            return
        }
        if (countStr.toDoubleOrNull() == null) {
            return
        }
        if (priceType == PriceType.PRICE_TYPE_LIMIT && priceStr.toDoubleOrNull() == null) {
            return
        }

        val currentIndex: Int = tabLayout?.currentItemIndex ?: 0
        HttpRequest2(this)
            .api(
                SwapPlaceApi().apply {
                    val symbolCode: String? = currentBitData?.symbolCode
                    // The symbol is set only when present; otherwise the request goes out without
                    // it.
                    if (symbolCode != null) {
                        setSymbolCode(symbolCode)
                    }
                    setAmount(countStr.toDouble())
                    if (priceType == PriceType.PRICE_TYPE_LIMIT) {
                        setPrice(priceStr.toDouble())
                    }
                    setLeverRate(leverage)
                    setDirection(
                        if (currentIndex == 0) TradeType.TRADE_TYPE_BUY.type else TradeType.TRADE_TYPE_SELL.type
                    )
                    // 开仓
                    setOffset("open")

                    setPriceType(priceType.type)
                }
            )
            .request(object : HttpCallback<HttpListData<SpotDepthApi.Bean?>>(this) {
                override fun onSuccess(result: HttpListData<SpotDepthApi.Bean?>) {
                    ToastUtils.show(R.string.common_submitted_tips_text)
                    // Limit orders rest as open orders, while market orders fill into positions,
                    // so only the matching child list is reloaded.
                    val isLimit = priceType.type == PriceType.PRICE_TYPE_LIMIT.type
                    if (isLimit) {
                        // 重新加载当前委托
                        currentEntrustListFragment.refresh()
                    } else {
                        // 重新加载当前仓位
                        currentPositionListFragment.refresh()
                    }
                }
            })
    }

    /**
     * Fetches one HTTP snapshot of the book for the selected pair; with no pair it returns before
     * any request is sent.
     */
    private fun loadDepth() {
        if (currentBitData == null) return

        HttpRequest2(this)
            .api(
                SpotDepthApi().apply {
                    setSymbolCode(currentBitData?.symbolCode)
                }
            )
            .request(object : HttpCallback<HttpListData<SpotDepthApi.Bean?>>(this) {
                override fun onSuccess(result: HttpListData<SpotDepthApi.Bean?>) {
                    // refreshLayout.finishRefresh() is called on both result paths so the pull-to-refresh
                    // never stays pending.
                    refreshLayout?.finishRefresh()
                    // Only entries with exactly two values are kept, passed as the first two
                    // DepthBean arguments. Unlike the pushes, the snapshot beans get no fill
                    // percentage. A null result gives empty lists, which clear both sides.
                    val bids: MutableList<DepthBean?> = ArrayList<DepthBean?>()
                    result.data?.bids?.forEach {
                        if (it != null && it.isNotEmpty()) {
                            if (it.size == 2) {
                                bids.add(
                                    DepthBean(
                                        it[0],
                                        it[1]
                                    )
                                )
                            }
                        }
                    }
                    buyAdapter?.setData(bids)

                    val asks: MutableList<DepthBean?> = ArrayList<DepthBean?>()
                    result.data?.asks?.forEach {
                        if (it != null && it.isNotEmpty()) {
                            if (it.size == 2) {
                                asks.add(
                                    DepthBean(
                                        it[0],
                                        it[1]
                                    )
                                )
                            }
                        }
                    }
                    sellAdapter?.setData(asks)
                }

                override fun onStart(call: Call?) {}

                override fun onFail(e: Exception?) {
                    refreshLayout?.finishRefresh()
                }
            })
    }

    /**
     * Not private, so other code can reset the form. It rebuilds labels, visibility and the max
     * row for the current side and price type, then clears the count and both sliders.
     */
    fun refreshOrderUi() {
        val symbol: String? =
            currentBitData?.symbolName?.substringBefore("/")

        // The buy side is taken when tabLayout exists and currentItemIndex is 0. Anything else is treated
        // as the sell side.
        val isBuy: Boolean = tabLayout != null && tabLayout!!.currentItemIndex == 0

        // 按钮文本
        spotButton?.text =
            getString(if (isBuy) R.string.buy_long else R.string.buy_short)

        // 价格输入提示
        newestPriceEdit?.hint = getString(R.string.order_buy_price_text)

        // SeekBar 方向
        seekBar?.setVisibility(if (isBuy) View.VISIBLE else View.INVISIBLE)
        // INVISIBLE rather than GONE keeps the hidden slider's space in the layout.
        seekBarSell?.setVisibility(if (!isBuy) View.VISIBLE else View.INVISIBLE)

        // 市价/限价样式
        if (priceType == PriceType.PRICE_TYPE_MARKET) {
            usableAmountBar?.visibility = View.GONE
            aboutPriceView?.visibility = View.VISIBLE
            val aboutText = "\u2248 00.00 USDT"
            aboutPriceView?.text = aboutText.highlight(
                "00.00",
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
        } else {
            usableAmountBar?.visibility = View.VISIBLE
            aboutPriceView?.visibility = View.GONE
        }

        // 可用/最大数量行
        if (tabLayout?.currentItemIndex == 0 && priceType == PriceType.PRICE_TYPE_MARKET) {
            // 市价买入：显示可用余额 USDT
            maxAmountBar?.setLeftText(resources.getString(R.string.available))
            // In market-buy mode the available row shows the raw USDT balance, with no leverage
            // applied.
            val availableCount: Double = AppCache.CACHE_ACCESSOR.getBalanceAmount("USDT")
            val availableCountStr: String =
                DecimalFormatter.format(availableCount, 4)
            maxAmountBar?.setRightText("$availableCountStr USDT")
            marginBar?.setVisibility(View.GONE)
        } else if (tabLayout?.currentItemIndex == 0 && priceType == PriceType.PRICE_TYPE_LIMIT) {
            // 限价买入：显示最大可买币种数量
            maxAmountBar?.setLeftText(resources.getString(R.string.max))

            val priceStr: String = newestPriceEdit?.text.toString()
            if (priceStr.toDoubleOrNull() == null) {
                maxAmountBar?.setRightText(("0.00" + " " + symbol))
            } else {
                // Example: a balance of 200 USDT, leverage 125 and a typed price of 25 give 200 ×
                // 125 / 25 = 1000.
                val maxCount: Double =
                    AppCache.CACHE_ACCESSOR.getBalanceAmount("USDT") * leverage / priceStr.toDouble()
                val maxCountStr: String =
                    DecimalFormatter.format(maxCount, 4)
                maxAmountBar?.setRightText("$maxCountStr $symbol")
            }
            marginBar?.setVisibility(View.VISIBLE)
        } else if (tabLayout?.currentItemIndex == 1 && priceType == PriceType.PRICE_TYPE_MARKET) {
            // 市价卖出：显示可用币种数量
            maxAmountBar?.setLeftText(resources.getString(R.string.available))
            val availableCountStr: String? =
                symbol?.let { DecimalFormatter.format(AppCache.CACHE_ACCESSOR.getBalanceAmount(it), 4) }
            maxAmountBar?.setRightText("$availableCountStr $symbol")
            marginBar?.setVisibility(View.GONE)
        } else if (tabLayout?.currentItemIndex == 1 && priceType == PriceType.PRICE_TYPE_LIMIT) {
            // 限价卖出：显示最大可卖数量
            maxAmountBar?.setLeftText(resources.getString(R.string.max))

            val priceStr: String = newestPriceEdit?.text.toString()
            if (priceStr.toDoubleOrNull() == null) {
                maxAmountBar?.setRightText(("0.00" + " " + symbol))
            } else {
                val maxCount: Double =
                    AppCache.CACHE_ACCESSOR.getBalanceAmount("USDT") * leverage / priceStr.toDouble()
                val maxCountStr: String =
                    DecimalFormatter.format(maxCount, 4)
                maxAmountBar?.setRightText("$maxCountStr $symbol")
            }
            marginBar?.setVisibility(View.VISIBLE)
        }

        // Set after the branches, so the margin shows zero until the count watcher recomputes it.
        marginBar?.setRightText("0.00 USDT")

        // 清空输入
        spotCountEdit?.setText(null)
        seekBar?.setProgress(0f)
        seekBarSell?.setProgress(0f)
    }

    /**
     * Copies the selected pair into the header and the form, then rebuilds the order UI and
     * reloads the depth snapshot. A null changeRate counts as 0 and is shown as a rise in the
     * theme color.
     */
    private fun updateHeader() {
        if (currentBitData == null) return

        miningNameView?.text = currentBitData?.symbolName

        if ((currentBitData!!.changeRate ?: 0.0) < 0) {
            floatRateView?.text = "${currentBitData?.changeRateText}%"
            floatRateArrowView?.text = "\u2193"
            floatRateView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
            )
            floatRateArrowView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
            )
        } else {
            floatRateView?.text = "${currentBitData?.changeRateText}%"
            floatRateArrowView?.text = "\u2191"
            floatRateView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
            floatRateArrowView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
        }

        val symbol: String? =
            currentBitData?.symbolName?.substringBefore("/")
        marketPriceEdit?.setText(getString(R.string.good_market_price))
        // Setting the price text fires the price watcher, so updateEstimatedPrice runs here before
        // refreshOrderUi resets the form.
        newestPriceEdit?.setText(currentBitData?.price.toString())
        newestPriceUnitView?.setText(getString(R.string.price_hint))
        spotCountUnitView?.setText(symbol)
        usableAmountBar?.setRightText(DecimalFormatter.format(
            AppCache.CACHE_ACCESSOR.getBalanceAmount("USDT"),
            4
        ) + " USDT")

        newestPriceTitleView?.setText(getString(R.string.price) + "\nUSDT")
        quantityTitleView?.setText(getString(R.string.quantity) + "\n(" + symbol + ")")

        currentPriceView?.setText(currentBitData?.price.toString())
        // Shows the pair price formatted to 2 places after an approximate-dollar prefix.
        currentPriceAboutView?.setText(
            "\u2248\$" +
                    currentBitData?.price?.let {
                        DecimalFormatter.format(it, 2)
                    }
        )

        // The order matters: refreshOrderUi clears the count first, so the two estimate calls
        // after loadDepth work from an empty count and the new price.
        refreshOrderUi()
        loadDepth()
        updateEstimatedPrice()
        updateTotalAmount()
    }

    fun setBitData(bitData: HomeDataApi.BitData) {
        // The pair is stored even when the view is missing, so later lifecycle calls use it.
        currentBitData = bitData
        // A page without its view yet shows the pair in initData: its views are looked up once.
        if (view == null) return
        updateHeader()
        subscribeDepth()
    }

    /**
     * Hooks this fragment to three streams: balance changes through onChanged, ticker pushes that
     * refresh the pair list and header price, and depth pushes that redraw the book.
     */
    override fun initData() {
        // 监听资产变化
        StateCenter.observe(this, this)

        // 更新标题
        updateHeader()

        // 监听行情数据推送
        TopDataEvent.observe(
            this
        ) { data ->
            bitDataList = AppCache.CACHE_ACCESSOR.getFilteredBitDataList(AppCache.FILTER_TYPE_SECOND).toMutableList()
            // The drawer, if built, gets the fresh list so its rows match the latest tickers.
            currencyDrawer?.updateDataList(bitDataList)
            // 找到当前币种，更新ticker
            val currentData =
                currentBitData?.symbolCode?.let {
                    // The current pair is looked up again by symbolCode in the refreshed cache; a
                    // miss yields null, which updateTicker ignores.
                    AppCache.CACHE_ACCESSOR.findBitDataBySymbol(it)
                }
            updateTicker(currentData)
        }

        // 监听深度数据推送，更新UI
        DepthEvent.observe(
            this
        ) { depthMsg ->
            // 更新当前深度
            if (subscribedSymbol.isNotEmpty() &&
                depthMsg.ch?.contains(subscribedSymbol) == true &&
                depthMsg.action == "depthSwap"
            ) {
                // 处理深度数据
                val buys: MutableList<DepthBean?> = ArrayList<DepthBean?>()
                // The largest second value across both sides becomes the scale for every row's
                // fill percentage.
                var maxValue = 0.0

                depthMsg.bids?.forEach {
                    if (it != null && it.isNotEmpty()) {
                        if (it.size == 2) {
                            if (it[1] > maxValue) maxValue = it[1]
                        }
                    }
                }

                depthMsg.asks?.forEach {
                    if (it != null && it.isNotEmpty()) {
                        if (it.size == 2) {
                            if (it[1] > maxValue) maxValue = it[1]
                        }
                    }
                }

                // Example: a largest value of 45 becomes 50, so a row with 45 gets 90 and a row
                // with 10 gets 20; the widest row never reaches 100.
                maxValue /= 0.9
                // This pass checks only the size, not emptiness; a non-empty array whose size is
                // not 2 is still skipped.
                depthMsg.bids?.forEach {
                    if (it != null) {
                        if (it.size == 2) {
                            buys.add(
                                DepthBean(
                                    it[0],
                                    it[1],
                                    100,
                                    ((it[1] / maxValue) * 100).toInt()
                                )
                            )
                        }
                    }
                }
                buyAdapter?.setData(buys)

                val asks: MutableList<DepthBean?> = ArrayList<DepthBean?>()
                depthMsg.asks?.forEach {
                    if (it != null) {
                        if (it.size == 2) {
                            asks.add(
                                DepthBean(
                                    it[0],
                                    it[1],
                                    100,
                                    ((it[1] / maxValue) * 100).toInt()
                                )
                            )
                        }
                    }
                }
                sellAdapter?.setData(asks)
            }
        }
    }

    /**
     * Updates the header for a newer ticker of the selected pair; the order form and typed price
     * are not touched. A null ticker is ignored.
     */
    private fun updateTicker(data: HomeDataApi.BitData?) {
        if (data == null) return

        // 尚未选定币种时，直接使用推送数据
        if (currentBitData == null) {
            currentBitData = data
            updateHeader()
            return
        }

        // 当前价格
        currentPriceView?.text = data.price.toString()

        // 更新涨跌幅颜色
        if ((data.changeRate ?: 0.0) < 0) {
            floatRateView?.text = "${data.changeRateText}%"
            floatRateView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
            )
            floatRateArrowView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
            )
            currentPriceView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
            )
        } else {
            floatRateView?.text = "${data.changeRateText}%"
            floatRateView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
            floatRateArrowView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
            currentPriceView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
        }

        // 与上一次价格比较，更新箭头
        if (data.price!! > currentBitData?.price!!) {
            floatRateArrowView?.text = "\u2191"
            floatRateArrowView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_theme_color, null)
            )
        } else if (data.price!! < currentBitData?.price!!) {
            floatRateArrowView?.text = "\u2193"
            floatRateArrowView?.setTextColor(
                ResourcesCompat.getColor(resources, R.color.common_red_color_ff4757, null)
            )
        }

        // Stored last so the next push compares against this price.
        currentBitData = data
    }

    /**
     * Shows one child list and hides the other two in one transaction. An unknown or null tag
     * falls back to the current entrust list.
     */
    fun switchFragment(tag: String?) {
        val targetFragment =
            when (tag) {
                TAG_CURRENT_ENTRUST_FRAGMENT -> currentEntrustListFragment
                TAG_CURRENT_POSITION_FRAGMENT -> currentPositionListFragment
                SpotEntrustListFragment.TAG -> spotEntrustListFragment
                else -> currentEntrustListFragment
            }

        fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction?.apply {
            // 隐藏非目标 Fragment
            if (targetFragment !is SpotEntrustListFragment) {
                hide(spotEntrustListFragment)
            }
            if (targetFragment !is EntrustListFragment) {
                hide(currentEntrustListFragment)
            }
            if (targetFragment !is EntrustListFragment2) {
                hide(currentPositionListFragment)
            }

            // 显示目标 Fragment
            show(targetFragment)
            commit()
        }
    }

    /**
     * Sends a subscribe message for the selected pair's depth on the shared WebSocket client.
     * subscribedSymbol is updated before sending, so pushes for the new symbol pass the filter in
     * initData at once.
     */
    private fun subscribeDepth() {
        if (currentBitData == null) return

        // 切换币种时先取消旧的订阅
        if (subscribedSymbol.isNotEmpty() && subscribedSymbol != currentBitData?.symbolCode) {
            unsubscribeDepth()
        }
        subscribedSymbol = currentBitData?.symbolCode.toString()
        val message = JSONObject()
        message.put("controller", "DepthSwap")
        message.put("action", "subscribe")
        val data = JSONObject()
        data.put("symbol", subscribedSymbol)
        data.put("type", "step0")
        data.put("platform", "spot")
        message.put("data", data)
        // The message nests a data object with symbol, type and platform inside an envelope with
        // controller and action; unsubscribeDepth sends the same shape with a different action.
        WebSocketClient.getInstance().send(message.toString())
    }

    private fun unsubscribeDepth() {
        // With no active subscription nothing is sent, so repeated pauses send at most one
        // unsubscribe.
        if (subscribedSymbol.isEmpty()) return

        val message = JSONObject()
        message.put("controller", "DepthSwap")
        message.put("action", "unsubscribe")
        val data = JSONObject()
        data.put("symbol", subscribedSymbol)
        data.put("type", "step0")
        data.put("platform", "spot")
        message.put("data", data)
        WebSocketClient.getInstance().send(message.toString())
        // Cleared after sending, so the DepthEvent filter rejects any later pushes for this
        // symbol.
        subscribedSymbol = ""
    }

    private fun initAdapters() {
        // Bids (buy adapter) sit in lowCurrencyList below the price, asks (sell adapter) in
        // heightCurrencyList above it.
        buyAdapter = DepthAdapter(requireContext(), true)
        lowCurrencyList?.setAdapter(buyAdapter)
        sellAdapter = DepthAdapter(requireContext(), false)
        heightCurrencyList?.setAdapter(sellAdapter)
    }

    /**
     * Called for either slider, since the one hidden by refreshOrderUi cannot be dragged.
     */
    override fun onSeeking(seekParams: SeekParams) {
        // The value seekParams.progressFloat is used as the percent for the amount calculation.
        updateAmountBySeek(seekParams.progressFloat)
    }

    override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {}

    override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {}

    /**
     * The Boolean from StateCenter is not read; every notice reloads balances from AppCache.
     */
    override fun onChanged(value: Boolean?) {
        val symbol: String? =
            currentBitData?.symbolName?.substringBefore("/")
        usableAmountBar?.setRightText(
            (DecimalFormatter.format(
                AppCache.CACHE_ACCESSOR.getBalanceAmount("USDT"),
                4
            ) + " USDT")
        )

        // In market mode the max row shows the raw balance: USDT, or the coin's when selling. In limit mode it depends on the
        // typed price, so it is left for the price watcher.
        if (priceType == PriceType.PRICE_TYPE_MARKET && tabLayout?.currentItemIndex == 0) {
            maxAmountBar?.setRightText(DecimalFormatter.format(AppCache.CACHE_ACCESSOR.getBalanceAmount("USDT"), 4) + " USDT")
        } else if (priceType == PriceType.PRICE_TYPE_MARKET) {
            // When no pair is selected, the text reads null followed by a space and null.
            maxAmountBar?.setRightText(symbol?.let { DecimalFormatter.format(AppCache.CACHE_ACCESSOR.getBalanceAmount(it), 4) } + " $symbol")
        }
    }

    private fun initListeners() {
        // 买卖 Tab 配置
        tabLayout?.let { it.configTabLayoutConfig(TradeTabConfigurator(it, this)) }

        // 当前委托子 Tab 配置
        currentTabLayout?.configTabLayoutConfig {
            onSelectIndexChange = PositionTabSelectListener(this@SpotTradeFragment)
        }

        // 价格变动 -> 刷新估值与最大可开数量
        newestPriceEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A price change updates the estimate or maximum count, but not the margin, which
                // updates only when the count changes.
                updateEstimatedPrice()
            }
        })

        // 数量变动 -> 刷新估值与保证金
        spotCountEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Each count change, including the clear in refreshOrderUi, recomputes the
                // approximate value or the margin.
                updateTotalAmount()
            }
        })
    }
}
