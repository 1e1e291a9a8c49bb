/*
 * Shows the user's swap positions fetched from the server and lets each row open bottom popups to
 * adjust margin, change leverage or close the position. initView builds the adapter and wires
 * three row-button handlers; each popup's callback calls one of the private request methods. Every
 * successful submit shows a toast and calls loadPositions, which replaces the adapter data, passes
 * the list to positionsCallback and switches the status layout between empty and content. initData
 * runs the first load and starts a self-reposting Runnable that redraws the rows every two
 * seconds. The adapter and positionsCallback fields are the state shared by these paths.
 */
package com.cyvilio.app.ui.fragment

import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import toast.ToastUtils
import com.cyvilio.app.http.api.SpotDepthApi
import com.cyvilio.app.http.api.SwapChangeLeverApi
import com.cyvilio.app.http.api.SwapDecMarginApi
import com.cyvilio.app.http.api.SwapPlaceApi
import com.cyvilio.app.http.api.SwapPositionApi
import com.cyvilio.app.http.api.SwapPositionMarginApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.adapter.SwapPositionAdapter
import com.cyvilio.app.ui.popup.AdjustEarnestMoneyBottomPopupView
import com.cyvilio.app.ui.popup.AdjustLeverageBottomPopupView
import com.cyvilio.app.ui.popup.ClosePositionBottomPopupView
import com.cyvilio.app.widget.StatusLayout
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import base.BaseAdapterHost
import callback.HttpCallback
import okhttp3.Call
import request.HttpRequest2
import action.StatusActions
import aop.Log
import androidx.core.content.res.ResourcesCompat
import base.BaseActivity
import base.BaseListFragment
import com.lxj.xpopup.XPopup
import app.trade.model.PriceType

/**
 *    desc   : 委托列表
 */
class EntrustListFragment2 : BaseListFragment<BaseActivity>(), StatusActions, Runnable {

    /**
     * Null until initView runs; loadPositions and run use safe calls, so a load finishing earlier
     * only skips the adapter update.
     */
    private var adapter: SwapPositionAdapter? = null
    /**
     * Gets every loaded list, or an empty list when the server returns none; set from outside
     * through setPositionsCallback.
     */
    private var positionsCallback: ((List<SwapPositionApi.Bean>) -> Unit)? = null

    /**
     * The lookup happens on first access and is then cached, so it must not be read before the
     * view exists.
     */
    private val statusLayoutLazy = lazy { findViewById<StatusLayout>(R.id.status_layout) }
    private val entrustListLazy = lazy { findViewById<WrapRecyclerView>(R.id.rv_entrust_list) }

    companion object {
        @Log
        fun newInstance(): EntrustListFragment2 {
            return EntrustListFragment2()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_entrust_list
    }

    /**
     * Handlers are keyed by child view id, so a tap on the margin title, lever button or close
     * button reaches only its own handler.
     */
    override fun initView() {
        val adapter = SwapPositionAdapter(requireContext())
        adapter.setOnItemChildClickListener(
            R.id.tv_earnest_money_title,
            object : BaseAdapterHost.OnItemChildClickListener {
                override fun onItemChildClick(
                    recyclerView: RecyclerView?,
                    view: View?,
                    position: Int,
                ) {
                    // The builder is used only for its popupInfo, which is copied onto the popup
                    // before show.
                    val builder = XPopup.Builder(requireContext())
                    AdjustEarnestMoneyBottomPopupView(
                        requireContext()
                    ).also {
                        it.setData(adapter.getItem(position))
                        // Asks the server for the position's margin each time the popup reports a
                        // bean with a symbol code; with no code, nothing is requested.
                        it.listener = { bean ->
                            bean?.symbolCode
                                ?.let { it1 -> adjustMargin(symbolCode = it1, popup = it) }
                        }
                        // The popup supplies the amount and an integer type, both passed unchanged
                        // to the margin request.
                        it.confirmCallback = { bean, num, type ->
                            submitMarginChange(bean, num, type)
                        }
                        it.popupInfo = builder.popupInfo
                        it.show()
                    }
                }
            })

        adapter.setOnItemChildClickListener(R.id.btn_adjust_lever,
            object : BaseAdapterHost.OnItemChildClickListener {
                override fun onItemChildClick(
                    recyclerView: RecyclerView?,
                    view: View?,
                    position: Int,
                ) {
                    // The current leverage seeds the slider so the popup opens at the position's
                    // present value.
                    val levelRate = adapter.getItem(position).leverRate
                    val builder = XPopup.Builder(requireContext())
                    AdjustLeverageBottomPopupView(requireContext())
                        .also {
                            // Slider bounds and tick count are fixed here, not taken from the
                            // position.
                            it.setMinValue(0f)
                            it.setMaxValue(125f)
                            it.setTickCount(6)
                            it.setLeverValue(levelRate)
                            // The symbol is read from the adapter item at this position when the
                            // user confirms, then sent with the chosen leverage.
                            it.listener = { lever ->
                                adapter.getItem(position).symbolCode
                                    ?.let { it1 -> submitLeverage(it1, lever) }
                            }
                            it.popupInfo = builder.popupInfo
                            it.show()
                        }
                }
            }
        )

        adapter.setOnItemChildClickListener(R.id.btn_close_position,
            object : BaseAdapterHost.OnItemChildClickListener {
                override fun onItemChildClick(
                    recyclerView: RecyclerView?,
                    view: View?,
                    position: Int,
                ) {
                    val builder = XPopup.Builder(requireContext())
                    ClosePositionBottomPopupView(requireContext())
                        .also {
                            it.setPosition(adapter.getItem(position))
                            // Cached market data for the symbol is attached only when a symbol
                            // exists and the cache finds a match.
                            val bitData = adapter.getItem(position).symbolCode?.let {
                                AppCache.findBitDataBySymbol(
                                    it
                                )
                            }
                            bitData?.let { d -> it.setBitData(d) }
                            // Amount, price and price type from the popup go straight to
                            // placeCloseOrder.
                            it.confirmCallback = { bean, num, price, type ->
                                placeCloseOrder(bean, num, price, type)
                            }
                            it.popupInfo = builder.popupInfo
                            it.show()
                        }
                }
            }
        )

        // Stored in the field so later loads and the redraw loop reach the same adapter.
        this.adapter = adapter
        getEntrustList()?.adapter = adapter

        // If the drawable cannot be loaded, the decoration keeps its default divider.
        val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        val divider = ResourcesCompat.getDrawable(
            resources,
            R.drawable.common_transparent_5dp_divider_line,
            null
        )
        divider?.let { decoration.setDrawable(it) }
        getEntrustList()?.addItemDecoration(decoration)
    }

    /**
     * The first fetch runs before the loop starts; the loop itself never fetches.
     */
    override fun initData() {
        loadPositions()
        post(this)
    }

    private fun loadPositions() {
        // The request asks for at most 100 positions.
        HttpRequest2(this)
            .api(SwapPositionApi().also { it.withLimit(100) })
            .request(object :
                HttpCallback<HttpListData<List<SwapPositionApi.Bean>>>(this) {
                // Overriding without calling super means the base callback's start handling is not
                // run for this request.
                override fun onStart(call: Call?) {
                }

                override fun onSuccess(data: HttpListData<List<SwapPositionApi.Bean>>) {
                    // A null list is given to the adapter as is, the callback gets an empty list,
                    // and the status shows empty for null or zero items.
                    val list = data.getData()
                    adapter?.setData(list)
                    positionsCallback?.invoke(list ?: arrayListOf())
                    if (list.isNullOrEmpty()) showEmpty()
                    else showContent()
                }

                override fun onFail(e: java.lang.Exception?) {
                    super.onFail(e)
                }
            })
    }

    /**
     * The symbol is set only when both bean and symbol code exist; type and amount are always set.
     */
    private fun submitMarginChange(bean: SwapPositionApi.Bean?, num: Double, type: Int) {
        HttpRequest2(this)
            .api(
                SwapPositionMarginApi().also {
                    bean?.symbolCode?.let { it1 -> it.setSymbolCode(it1) }
                    it.setType(type)
                    it.setAmount(num)
                }
            )
            .request(object :
                HttpCallback<HttpData<SwapDecMarginApi.Bean>>(this) {
                override fun onSuccess(data: HttpData<SwapDecMarginApi.Bean>) {
                    ToastUtils.show(R.string.common_submitted_tips_text)
                    loadPositions()
                }
            })
    }

    /**
     * Results go to the popup passed in, so each popup shows the margin for its own request; a
     * null data body leaves it unchanged.
     */
    private fun adjustMargin(symbolCode: String, popup: AdjustEarnestMoneyBottomPopupView) {
        HttpRequest2(this)
            .api(
                SwapDecMarginApi().also {
                    it.setSymbolCode(symbolCode)
                }
            )
            .request(object :
                HttpCallback<HttpData<SwapDecMarginApi.Bean>>(this) {
                override fun onSuccess(data: HttpData<SwapDecMarginApi.Bean>) {
                    // decMargin from the response is shown as the popup's balance.
                    data.getData()?.let { it2 -> popup.setBalance(it2.decMargin) }
                }
            })
    }

    /**
     * On success the list is reloaded so the row shows the new leverage from the server.
     */
    private fun submitLeverage(symbolCode: String, levelRate: Int) {
        HttpRequest2(this)
            .api(
                SwapChangeLeverApi().also {
                    it.setSymbolCode(symbolCode)
                    it.setLeverRate(levelRate)
                }
            )
            .request(object :
                HttpCallback<HttpListData<SpotDepthApi.Bean>>(this) {
                override fun onSuccess(data: HttpListData<SpotDepthApi.Bean>) {
                    ToastUtils.show(R.string.common_submitted_tips_text)
                    loadPositions()
                }
            })
    }

    /**
     * Builds a closing order from the position: offset is "close", and direction and leverage come
     * from the bean when present.
     */
    private fun placeCloseOrder(
        bean: SwapPositionApi.Bean?,
        num: Double,
        price: Double,
        type: String,
    ) {
        HttpRequest2(this)
            .api(
                SwapPlaceApi().also {
                    bean?.symbolCode?.let { it1 -> it.setSymbolCode(it1) }
                    it.setAmount(num)
                    // Price is sent only for the limit type; for any other type the price from the
                    // popup is dropped and only the type is sent.
                    if (type == PriceType.PRICE_TYPE_LIMIT.type) {
                        it.setPrice(price)
                    }
                    bean?.direction?.let { it1 -> it.setDirection(it1) }
                    bean?.leverRate?.let { it1 -> it.setLeverRate(it1) }
                    it.setOffset("close")
                    it.setPriceType(type)
                }
            )
            .request(object :
                HttpCallback<HttpData<SwapDecMarginApi.Bean>>(this) {
                override fun onSuccess(data: HttpData<SwapDecMarginApi.Bean>) {
                    ToastUtils.show(R.string.common_submitted_tips_text)
                    loadPositions()
                }
            })
    }

    // 2s轮询刷新
    override fun run() {
        // Only redraws the rows already held; new data arrives only through loadPositions. The
        // loop reposts itself every 2000 ms.
        adapter?.notifyDataSetChanged()
        postDelayed(this, 2000L)
    }

    /**
     * StatusActions uses this view for showEmpty and showContent.
     */
    override fun getStatusView(): StatusLayout? {
        return statusLayoutLazy.value
    }

    fun getStatusLayout(): StatusLayout? {
        return getStatusView()!!
    }

    fun getEntrustList(): WrapRecyclerView? {
        return entrustListLazy.value
    }

    /**
     * A later call replaces the earlier callback; only one listener is kept.
     */
    fun setPositionsCallback(callback: (List<SwapPositionApi.Bean>) -> Unit) {
        this.positionsCallback = callback
    }

    /**
     * Lets the host trigger the same load used after each submit.
     */
    fun refresh() {
        loadPositions()
    }
}
