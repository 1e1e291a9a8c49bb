/*
 * Shows the current spot orders in a list, where each row's cancel button sends a cancel request
 * for that order. initView wires the adapter, its cancel-button handler and a divider. initData
 * and refresh both run the same load, which asks for orders with a limit of 100, fills the
 * adapter, passes the list to an optional callback and then switches the status layout between
 * empty and content. A successful cancel starts another load, so the list and callback follow the
 * server's state rather than a local edit.
 */
package com.cyvilio.app.ui.fragment

import callback.HttpCallback
import request.HttpRequest2
import action.StatusActions
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import aop.Log
import base.BaseAdapterHost
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.api.SpotCancelApi
import com.cyvilio.app.http.api.SpotCurOrderApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.ui.adapter.SpotEntrustAdapter
import com.cyvilio.app.widget.StatusLayout
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import base.BaseActivity
import base.BaseListFragment
import okhttp3.Call

class SpotEntrustListFragment : BaseListFragment<BaseActivity>(), StatusActions {

    companion object {
        const val TAG: String = "tag_entrust_list_fragment"

        /**
         * The optional trading data goes into the arguments under a fixed key, so it stays with
         * the fragment when it is recreated, and null is stored as null.
         */
        @Log
        fun newInstance(bitData: HomeDataApi.BitData? = null): SpotEntrustListFragment {
            val fragment: SpotEntrustListFragment = SpotEntrustListFragment()
            val bundle: Bundle = Bundle()
            // 传递默认的交易标的数据
            bundle.putParcelable("intent_params_bit_data_info_key", bitData)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val statusLayout: Lazy<StatusLayout?>
    private val recyclerView: Lazy<WrapRecyclerView?>
    private var adapter: SpotEntrustAdapter? = null
    /**
     * Set through setCallback and called after each successful load, with a null result replaced
     * by an empty list.
     */
    private var callback: ((MutableList<SpotCurOrderApi.Bean?>?) -> Unit)? = null

    init {
        statusLayout = lazy { findViewById<StatusLayout?>(R.id.status_layout) }
        recyclerView = lazy { findViewById<WrapRecyclerView?>(R.id.rv_entrust_list) }
    }

    /**
     * The !! makes a missing status_layout view throw here instead of returning null.
     */
    override fun getStatusView(): StatusLayout? {
        return getStatusLayout()!!
    }

    fun getStatusLayout(): StatusLayout? {
        return statusLayout.value
    }

    fun getRecyclerView(): WrapRecyclerView? {
        return recyclerView.value
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_entrust_list
    }

    protected override fun initView() {
        val adapter: SpotEntrustAdapter = SpotEntrustAdapter(requireContext())
        adapter.setOnItemChildClickListener(
            R.id.btn_cancel,
            object : BaseAdapterHost.OnItemChildClickListener {
                override fun onItemChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
                    // Only clicks on the btn_cancel child of a row reach this handler, and the
                    // order is taken from the adapter's current data at the clicked position.
                    cancelEntrust(adapter.getItem(position))
                }
            })
        this.adapter = adapter
        getRecyclerView()?.setAdapter(adapter)
        val dividerItemDecoration: DividerItemDecoration =
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        val divider: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.drawable.common_transparent_5dp_divider_line,
            null
        )
        // If the drawable cannot be loaded, the decoration keeps the default divider that
        // DividerItemDecoration takes from the theme.
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider)
        }
        getRecyclerView()?.addItemDecoration(dividerItemDecoration)
    }

    protected override fun initData() {
        loadEntrustList()
    }

    fun setCallback(callback: (MutableList<SpotCurOrderApi.Bean?>?) -> Unit) {
        this.callback = callback
    }

    fun refresh() {
        loadEntrustList()
    }

    private fun loadEntrustList() {
        HttpRequest2(this)
            .api(SpotCurOrderApi().apply {
                withLimit(100)
            })
            .request(object :
                HttpCallback<HttpListData<MutableList<SpotCurOrderApi.Bean?>?>>(this@SpotEntrustListFragment) {
                override fun onSuccess(result: HttpListData<MutableList<SpotCurOrderApi.Bean?>?>) {
                    val list: MutableList<SpotCurOrderApi.Bean?>? = result.getData()
                    adapter?.setData(list)
                    // The callback runs before the status switch. For example, a null data field
                    // gives the adapter null, the callback a new empty ArrayList, and the screen
                    // showEmpty.
                    callback?.invoke(if (list == null) ArrayList<SpotCurOrderApi.Bean?>() else list)
                    // Null and empty lists both lead to the empty state, and any other list shows
                    // the content.
                    if (list == null || list.isEmpty()) {
                        showEmpty()
                    } else showContent()
                }

                // A failure is only told, so the adapter and empty state keep whatever the last
                // successful load set.
                override fun onFail(e: Exception?) {
                    // 请求出错时的回调
                    super.onFail(e)
                }

                // The body is empty and super is not called, so any start handling in HttpCallback
                // is skipped.
                override fun onStart(call: Call?) {
                    // 请求开始的回调
                }
            })
    }

    // 撤单
    private fun cancelEntrust(dttData: SpotCurOrderApi.Bean) {
        // Only success is handled here, and it reloads the whole list instead of removing the
        // cancelled row locally.
        HttpRequest2(this)
            .api(SpotCancelApi().apply {
                setId(dttData.id)
            })
            .request(object : HttpCallback<HttpData<Void?>>(this@SpotEntrustListFragment) {
                override fun onSuccess(result: HttpData<Void?>) {
                    // 取消成功
                    loadEntrustList()
                }
            })
    }
}
