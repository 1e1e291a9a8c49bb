/*
 * Shows a paged list of spot positions from SpotPositionListApi, with pull-to-refresh and
 * load-more handled by SmartRefreshLayout. initData fetches the first batch with a loading view.
 * onRefresh and onLoadMore set the page number on api and then call loadData. loadData's callback
 * merges each result into items, passes that list to the adapter and switches the StatusLayout
 * between the empty and content views.
 */
package com.cyvilio.app.ui.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.DividerItemDecoration
import com.cyvilio.app.http.api.SpotPositionListApi
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.ui.adapter.SpotPositionAdapter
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

 class SpotPositionListActivity : BaseActivity(), StatusActions, OnRefreshLoadMoreListener {
     /**
      * Each view is looked up on first use, so none may be read before the layout from getLayoutId
      * is set on the activity.
      */
     private val statusLayout by lazy { findViewById<StatusLayout>(R.id.status_layout) }
     private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
     private val recyclerView by lazy { findViewById<WrapRecyclerView>(R.id.rv_position_list) }
     private var adapter: SpotPositionAdapter? = null
     /**
      * The request object carries the page number, the only paging state, which onRefresh,
      * onLoadMore and the failure rollback all change.
      */
     private val api = SpotPositionListApi()
     /**
      * Holds every row loaded so far across pages; whether it is empty alone decides between the
      * empty and content views.
      */
     private val items = mutableListOf<SpotPositionListApi.Bean>()

     companion object {
         fun start(context: Context) {
             context.startActivity(Intent(context, SpotPositionListActivity::class.java))
         }
     }

     override fun getLayoutId(): Int {
         return R.layout.activity_spot_position_list
     }

     override fun initView() {
         adapter = SpotPositionAdapter(this)
         recyclerView?.adapter = adapter

         refreshLayout?.setOnRefreshLoadMoreListener(this)
         // Spaces the rows with a transparent 5dp drawable; if that drawable can't be loaded, the
         // decoration keeps its default divider.
         val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
         val drawable = ResourcesCompat.getDrawable(resources, R.drawable.common_transparent_5dp_divider_line, null)
         if (drawable != null) itemDecoration.setDrawable(drawable)
         recyclerView?.addItemDecoration(itemDecoration)
     }

     override fun initData() {
         // The first load shows the loading view and takes the append path, since items is still
         // empty at this point.
         loadData(true, false)
     }

     // A refresh replaces the list with the first page, otherwise the loaded page is appended
     private fun loadData(showLoading: Boolean, isRefresh: Boolean) {
         HttpRequest2(this)
             .api(api)
             .request(object : HttpCallback<HttpListData<List<SpotPositionListApi.Bean>>>(this) {
                 override fun onStart(call: Call?) {
                     if (showLoading) {
                         this@SpotPositionListActivity.showLoading()
                     }
                 }

                 override fun onSuccess(data: HttpListData<List<SpotPositionListApi.Bean>>) {
                     if (isRefresh) {
                         // Both the refresh and load-more indicators are closed here, so neither
                         // keeps spinning after the list is replaced.
                         refreshLayout?.finishRefresh()
                         adapter?.clear()
                         items.clear()
                         data.data?.let { items.addAll(it) }
                         adapter?.setData(items)
                         refreshLayout?.finishLoadMore()
                         // A refresh that is not the last page turns load-more back on after an
                         // earlier page reported no more data.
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
         // For example, page 2 becomes 3 here; if that request fails, onFail turns it back to 2.
         api.page++
         loadData(false, false)
     }
     override fun getStatusView(): StatusLayout? = statusLayout!!
}
