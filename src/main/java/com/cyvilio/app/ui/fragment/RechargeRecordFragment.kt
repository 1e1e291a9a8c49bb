/*
 * Shows the paged recharge history in a pull-to-refresh list with empty and content states.
 * rechargeApi is one shared request whose page field is reset to 1 by onRefresh and advanced by
 * onLoadMore, and loadRecords then sends it. Results build up in records, which is handed to the
 * adapter on every success. A refresh replaces that list and any other load appends to it. The
 * first load from initData takes the append path with loading shown.
 */
package com.cyvilio.app.ui.fragment

import action.StatusActions
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import annotations.Route
import base.BaseActivity
import base.BaseListFragment
import com.cyvilio.app.http.api.RechargeListApi
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.ui.adapter.RechargeRecordAdapter
import com.cyvilio.app.widget.StatusLayout
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import callback.HttpCallback
import okhttp3.Call
import request.HttpRequest2

class RechargeRecordFragment : BaseListFragment<BaseActivity>(), StatusActions, OnRefreshLoadMoreListener {
    
    companion object {
        @Route
        fun newInstance() = RechargeRecordFragment()
    }

    private val statusLayout: StatusLayout? by lazy { findViewById(R.id.status_layout) }

    /**
     * The layout must contain status_layout, because the !! throws whenever a status is shown
     * without it.
     */
    override fun getStatusView(): StatusLayout = statusLayout!!

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_record_refresh) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_record_list) }
    private var rechargeAdapter: RechargeRecordAdapter? = null

    /**
     * Holds the page between calls, so onRefresh, onLoadMore and onFail all change the same
     * counter.
     */
    private val rechargeApi = RechargeListApi()

    /**
     * Holds every row loaded so far. Only a successful refresh clears it.
     */
    private val records = mutableListOf<RechargeListApi.Bean>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_recharge_record
    }

    override fun initView() {
        refreshLayout?.setOnRefreshLoadMoreListener(this)

        rechargeAdapter = RechargeRecordAdapter(requireContext())
        recyclerView?.let { it.setAdapter(rechargeAdapter) }
        
        val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        ResourcesCompat.getDrawable(resources, R.drawable.common_transparent_5dp_divider_line, null)?.let { drawable ->
            divider.setDrawable(drawable)
        }
        recyclerView?.addItemDecoration(divider)
    }

    override fun initData() {
        loadRecords(true)
    }

    private fun loadRecords(withLoading: Boolean = false, isRefresh: Boolean = false) {
        HttpRequest2(this)
            .api(rechargeApi)
            .request(object : HttpCallback<HttpListData<List<RechargeListApi.Bean>>>(this) {
                // super.onStart is not called. The only start handling is showLoading, and it runs
                // only for the initial load.
                override fun onStart(call: Call?) {
                    if (withLoading) {
                        showLoading()
                    }
                }

                override fun onSuccess(result: HttpListData<List<RechargeListApi.Bean>>) {
                    // Old rows are removed from both the adapter and records before page 1 is
                    // added, so earlier pages don't remain.
                    if (isRefresh) {
                        refreshLayout?.finishRefresh()
                        rechargeAdapter?.clear()
                        records.clear()
                        result.data?.let { records.addAll(it) }
                        rechargeAdapter?.setData(records)
                    } else {
                        // This append path is also taken by the first load. The no-more-data flag
                        // is set from isLastPage only here.
                        refreshLayout?.finishLoadMore()
                        result.data?.let { records.addAll(it) }
                        rechargeAdapter?.setData(records)
                        refreshLayout?.setNoMoreData(result.isLastPage)
                    }

                    
                    // The state is judged on the whole accumulated list, so an empty later page
                    // keeps the earlier rows on screen.
                    if (records.isEmpty()) {
                        showEmpty()
                    } else {
                        showContent()
                    }
                }

                // Example: a load-more for page 3 fails, so page drops back to 2, and the next
                // onLoadMore asks for 3 again. A failed refresh leaves page at 1.
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    if (isRefresh) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                        // The failed page is asked for again by the next load-more.
                        rechargeApi.page--
                    }
                    // Rows already loaded stay visible after a failure. The empty state appears
                    // only when nothing has loaded.
                    if (records.isEmpty()) {
                        showEmpty()
                    }
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        rechargeApi.page = 1
        loadRecords(isRefresh = true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is advanced before the request is sent, which is why onFail steps it back after
        // a failed load-more.
        rechargeApi.page = rechargeApi.page + 1
        loadRecords(isRefresh = false)
    }
}
