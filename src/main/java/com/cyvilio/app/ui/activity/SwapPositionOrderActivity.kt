/*
 * Lists swap history orders from SwapHistoryOrderApi page by page, with pull-to-refresh and
 * load-more handled by SmartRefreshLayout. The page number lives on api: onRefresh resets it,
 * onLoadMore advances it and a failed load-more steps it back. loadData's callback either replaces
 * or extends items, hands the whole list to the adapter and then picks the empty or content view
 * from the size of items.
 */
package com.cyvilio.app.ui.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.DividerItemDecoration
import com.cyvilio.app.http.api.SwapHistoryOrderApi
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.ui.adapter.SwapPositionOrderAdapter
import com.cyvilio.app.widget.StatusLayout
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import okhttp3.Call
import callback.HttpCallback
import request.HttpRequest2
import action.StatusActions
import androidx.core.content.res.ResourcesCompat
import base.BaseActivity

 class SwapPositionOrderActivity : BaseActivity(), StatusActions, OnRefreshLoadMoreListener {
     /**
      * Each view is resolved lazily on first access, so none may be read before the layout from
      * getLayoutId is set.
      */
     private val statusLayout by lazy { findViewById<StatusLayout>(R.id.status_layout) }
     private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
     private val recyclerView by lazy { findViewById<WrapRecyclerView>(R.id.rv_position_list) }
     private var adapter: SwapPositionOrderAdapter? = null
     /**
      * The page number on this request object is shared by onRefresh, onLoadMore and the rollback
      * in onFail.
      */
     private val api = SwapHistoryOrderApi()
     /**
      * Accumulates orders across every page loaded; the adapter always receives this whole list,
      * not just the newest page.
      */
     private val items = mutableListOf<SwapHistoryOrderApi.Bean>()

     companion object {
         fun start(context: Context) {
             context.startActivity(Intent(context, SwapPositionOrderActivity::class.java))
         }
     }

     override fun getLayoutId(): Int {
         return R.layout.activity_swap_position_order_list
     }

     override fun initView() {
         adapter = SwapPositionOrderAdapter(this)
         recyclerView?.adapter = adapter

         refreshLayout?.setOnRefreshLoadMoreListener(this)
         // Uses a transparent 5dp drawable as row spacing and falls back to the default divider
         // when the drawable is missing.
         val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
         val drawable = ResourcesCompat.getDrawable(resources, R.drawable.common_transparent_5dp_divider_line, null)
         if (drawable != null) itemDecoration.setDrawable(drawable)
         recyclerView?.addItemDecoration(itemDecoration)
     }

     override fun initData() {
         // The initial request shows the loading view and goes through the append branch, because
         // nothing is loaded yet.
         loadData(true, false)
     }

     // A refresh replaces the list with the first page, otherwise the loaded page is appended
     private fun loadData(showLoading: Boolean, isRefresh: Boolean) {
         HttpRequest2(this)
             .api(api)
             .request(object : HttpCallback<HttpListData<List<SwapHistoryOrderApi.Bean>>>(this) {
                 override fun onStart(call: Call?) {
                     if (showLoading) {
                         this@SwapPositionOrderActivity.showLoading()
                     }
                 }

                 override fun onSuccess(data: HttpListData<List<SwapHistoryOrderApi.Bean>>) {
                     if (isRefresh) {
                         refreshLayout?.finishRefresh()
                         adapter?.clear()
                         items.clear()
                         data.data?.let { items.addAll(it) }
                         adapter?.setData(items)
                         // A load-more indicator is closed as well, so a refresh that replaces the
                         // list leaves no footer spinner running.
                         refreshLayout?.finishLoadMore()
                         // Passing isLastPage on refresh turns load-more back on if an earlier
                         // load had reached the end.
                         refreshLayout?.setNoMoreData(data.isLastPage)
                     } else {
                         refreshLayout?.finishLoadMore()
                         data.data?.let { items.addAll(it) }
                         adapter?.setData(items)
                         refreshLayout?.setNoMoreData(data.isLastPage)
                     }
                     if (items.isEmpty()) {
                         showEmpty()
                     } else {
                         showContent()
                     }
                 }
                 override fun onFail(e: Exception?) {
                     super.onFail(e)
                     if (isRefresh) refreshLayout?.finishRefresh() else refreshLayout?.finishLoadMore()
                     // The failed page is asked for again by the next load-more.
                     if (!isRefresh) api.page--
                     if (items.isEmpty()) {
                         showEmpty()
                     }
                 }
             })
     }

     override fun onRefresh(refreshLayout: RefreshLayout) {
         api.page = 1
         loadData(false, true)
     }

     override fun onLoadMore(refreshLayout: RefreshLayout) {
         // For example, page 4 becomes 5 here, and a failed request for page 5 drops it back to 4.
         api.page++
         loadData(false, false)
     }
     override fun getStatusView(): StatusLayout? = statusLayout!!
}
