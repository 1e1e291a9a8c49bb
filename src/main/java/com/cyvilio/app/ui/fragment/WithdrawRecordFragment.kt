/*
 * Shows the user's withdrawal records in a paged list with pull-to-refresh and load-more. One
 * WithdrawListApi instance holds the current page. A refresh resets it to 1 and replaces the
 * records list, while load-more increments it and appends. After each response the adapter is
 * given the whole records list. The status layout then shows the empty view or the content,
 * depending on whether any records are held.
 */
package com.cyvilio.app.ui.fragment

import androidx.recyclerview.widget.DividerItemDecoration
import com.cyvilio.app.http.api.WithdrawListApi
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.ui.adapter.WithdrawListAdapter
import com.cyvilio.app.widget.StatusLayout
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import callback.HttpCallback
import okhttp3.Call
import request.HttpRequest2
import action.StatusActions
import aop.Log
import androidx.core.content.res.ResourcesCompat
import base.BaseActivity
import base.BaseListFragment

/**
 * 提币记录
 */
class WithdrawRecordFragment : BaseListFragment<BaseActivity>(), StatusActions, OnRefreshLoadMoreListener {

    companion object {
        @Log
        fun create(): WithdrawRecordFragment {
            return WithdrawRecordFragment()
        }
    }

    private val statusLayout: StatusLayout? by lazy { findViewById(R.id.status_layout) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_record_refresh) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_withdraw_list) }

    private var adapter: WithdrawListAdapter? = null

    /**
     * This one request object is reused for every call, and its page field is the paging cursor
     * moved by onRefresh, onLoadMore and onFail.
     */
    private val api = WithdrawListApi()
    /**
     * Holds every row loaded since the last refresh, and the adapter is always fed from this list.
     */
    private val records = mutableListOf<WithdrawListApi.Bean>()

    override fun getLayoutId(): Int = R.layout.fragment_withdraw_record

    /**
     * Asserted non-null, so this throws if the layout has no status_layout view.
     */
    override fun getStatusView(): StatusLayout = statusLayout!!


    override fun initView() {
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        adapter = WithdrawListAdapter(requireContext())
        recyclerView?.adapter = adapter

        val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        ResourcesCompat.getDrawable(resources, R.drawable.common_transparent_5dp_divider_line, null)?.let {
            decoration.setDrawable(it)
        }
        recyclerView?.addItemDecoration(decoration)
    }

    override fun initData() {
        // The first load passes refresh as false, so its result goes through the append branch and
        // also sets the no-more-data state.
        loadRecords(showLoading = true)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        api.page = 1
        loadRecords(refresh = true, showLoading = false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // For example, after pages 1 and 2 the next request asks for page 3.
        api.page = api.page + 1
        loadRecords(refresh = false, showLoading = false)
    }

    /**
     * showLoading only controls the loading status at the start of the request, while refresh
     * chooses between replacing and appending rows.
     */
    private fun loadRecords(showLoading: Boolean = false,
        refresh: Boolean = false,
    ) {
        HttpRequest2(this)
            .api(api)
            .request(object : HttpCallback<HttpListData<MutableList<WithdrawListApi.Bean>?>>(this) {
                override fun onStart(call: Call?) {
                    if (showLoading) {
                        this@WithdrawRecordFragment.showLoading()
                    }
                }

                override fun onSuccess(data: HttpListData<MutableList<WithdrawListApi.Bean>?>) {
                    if (refresh) {
                        refreshLayout?.finishRefresh()
                        // Both the adapter and records are cleared first, so earlier rows are not
                        // shown twice after a refresh.
                        adapter?.clear()
                        records.clear()
                        // Null data leaves records empty, and the check below then shows the empty
                        // view.
                        data.data?.let { records.addAll(it) }
                        adapter?.setData(records)
                    } else {
                        refreshLayout?.finishLoadMore()
                        data.data?.let { records.addAll(it) }
                        adapter?.setData(records)
                        // Only the append branch updates the no-more-data flag from isLastPage.
                        refreshLayout?.setNoMoreData(data.isLastPage)
                    }

                    if (records.isEmpty()) {
                        showEmpty()
                    } else {
                        showContent()
                    }
                }

                override fun onFail(e: Exception?) {
                    // The base callback's failure handling runs first.
                    super.onFail(e)
                    // Stops whichever indicator this request started.
                    if (refresh) refreshLayout?.finishRefresh() else refreshLayout?.finishLoadMore()
                    // The failed page is asked for again by the next load-more.
                    if (!refresh) api.page--
                    if (records.isEmpty()) {
                        // When earlier rows exist, the failure leaves the current content on
                        // screen.
                        showEmpty()
                    }
                }
            })
    }
}
