/*
 * Lists the user's current swap orders, at most 100 per request, each with a cancel button.
 * loadCurrentOrders feeds one response to the adapter, to an optional external callback and to the
 * status layout, which shows empty for a null or empty list and content otherwise. A cancel sends
 * the order id to SwapCancelApi and reloads the whole list only on success. A failed cancel leaves
 * the list unchanged. refresh lets other code trigger the same reload.
 */
package com.cyvilio.app.ui.fragment

import callback.HttpCallback
import request.HttpRequest2
import action.StatusActions
import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import base.BaseActivity
import base.BaseListFragment
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.api.SwapCancelApi
import com.cyvilio.app.http.api.SwapCurOrderApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.ui.adapter.SwapEntrustAdapter
import com.cyvilio.app.widget.StatusLayout
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import okhttp3.Call
import java.lang.Exception

class EntrustListFragment : BaseListFragment<BaseActivity>(), StatusActions {

    /**
     * The views are looked up on first access, so these lazies must not be read before the layout
     * exists.
     */
    private val statusLayoutLazy = lazy { findViewById<StatusLayout>(R.id.status_layout) }
    private val recyclerViewLazy = lazy { findViewById<WrapRecyclerView>(R.id.rv_entrust_list) }

    private var adapter: SwapEntrustAdapter? = null
    private var dataCallback: ((List<SwapCurOrderApi.Bean>) -> Unit)? = null

    companion object {
        private const val BIT_DATA_KEY = "intent_params_bit_data_info_key"

        /**
         * A null bitData is still stored under the key.
         */
        fun newInstance(bitData: HomeDataApi.BitData? = null): EntrustListFragment {
            return EntrustListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(BIT_DATA_KEY, bitData)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_entrust_list
    }

    override fun initView() {
        // 初始化Adapter
        adapter = SwapEntrustAdapter(requireContext()).apply {
            // The position maps to the adapter item whose id the cancel request sends.
            setOnItemChildClickListener(R.id.btn_cancel) { _, _, position ->
                val item = getItem(position)
                cancelOrder(item)
            }
        }
        getRecyclerView()?.adapter = adapter

        // 设置分割线
        getRecyclerView()?.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                // If the drawable cannot be loaded, the decoration keeps its default divider.
                ResourcesCompat.getDrawable(resources, R.drawable.common_transparent_5dp_divider_line, null)?.let {
                    setDrawable(it)
                }
            }
        )
    }

    override fun initData() {
        loadCurrentOrders()
    }

    private fun cancelOrder(order: SwapCurOrderApi.Bean) {
        HttpRequest2(this)
            .api(SwapCancelApi().apply { setId(order.id) })
            .request(object : HttpCallback<HttpData<Void?>>(this) {
                override fun onSuccess(result: HttpData<Void?>) {
                    // 重新加载列表
                    loadCurrentOrders()
                }
            })
    }

    private fun loadCurrentOrders() {
        HttpRequest2(this)
            .api(SwapCurOrderApi().apply { withLimit(100) })
            .request(object : HttpCallback<HttpListData<List<SwapCurOrderApi.Bean>>>(this) {
                // The empty body replaces the base callback's start handling for list loads.
                override fun onStart(call: Call?) {}

                override fun onSuccess(result: HttpListData<List<SwapCurOrderApi.Bean>>) {
                    // The adapter receives the data as returned, which may be null, while the
                    // callback always gets a list, empty in place of null.
                    val list = result.data
                    adapter?.setData(list)
                    dataCallback?.invoke(list ?: ArrayList())
                    if (list.isNullOrEmpty()) {
                        showEmpty()
                    } else {
                        showContent()
                    }
                }

                // A failure only delegates to the base callback, so the list and the status view
                // keep their previous state.
                override fun onFail(e: Exception?) { super.onFail(e) }
            })
    }

    fun getStatusLayout(): StatusLayout? {
        return statusLayoutLazy.value
    }

    fun getRecyclerView(): WrapRecyclerView? {
        return recyclerViewLazy.value
    }

    fun setDataCallback(callback: (List<SwapCurOrderApi.Bean>) -> Unit) {
        this.dataCallback = callback
    }

    fun refresh() {
        loadCurrentOrders()
    }

    override fun getStatusView(): StatusLayout? {
        return getStatusLayout()!!
    }
}
