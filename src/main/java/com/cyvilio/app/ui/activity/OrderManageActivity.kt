/*
 * Shows a paged list of futures orders. Each page comes from FuturesOrderListApi through
 * requestOrders and is kept in orders, which the adapter displays. Pull-to-refresh resets the
 * api's page to 1 and replaces the list, while load-more raises the page and appends to it. After
 * the first load, run re-posts itself on the main thread once a second to redraw rows, and when
 * any status-0 order's countdown has passed it reloads page 1 and waits two seconds instead. The
 * page number held by orderApi is the only paging state, so refresh and load-more set it before
 * requesting.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyvilio.app.http.api.FuturesOrderListApi
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.ui.adapter.FuturesOrderAdapter
import com.cyvilio.app.widget.StatusLayout
import com.cyvilio.widget.layout.WrapRecyclerView
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import callback.HttpCallback
import okhttp3.Call
import request.HttpRequest2
import action.StatusActions
import aop.SingleClick
import androidx.core.content.res.ResourcesCompat
import base.BaseActivity

/**
 *    desc   : 订单管理页
 */
class OrderManageActivity : BaseActivity(),
    StatusActions,     OnRefreshLoadMoreListener,
    Runnable {

    companion object Launcher{
        @JvmStatic
        @SingleClick
        fun start(context: Context) {
            val intent = Intent(context, OrderManageActivity::class.java)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
    /** 状态布局  */
    private val statusLayout: StatusLayout? by lazy { findViewById(R.id.status_layout) }

    /** 刷新布局  */
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.refresh_layout) }

    /** RecycleView 对象  */
    private val recyclerView: WrapRecyclerView? by lazy { findViewById<WrapRecyclerView?>(R.id.rv_order_list) }

    /** 订单列表的适配器 */
    private var adapter: FuturesOrderAdapter? = null
    /**
     * The same request object is reused, so its page value carries over between requests.
     */
    private val orderApi = FuturesOrderListApi()
    /**
     * The one backing list: pages are appended here and the same list is passed to the adapter
     * each time.
     */
    private val orders = ArrayList<FuturesOrderListApi.Bean>()

    override fun getLayoutId(): Int = R.layout.activity_order_manage

    override fun initView() {
        adapter = FuturesOrderAdapter(this)
        recyclerView?.setAdapter(adapter)
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        //添加分割线
        val itemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        // If the drawable is missing, the decoration keeps its default divider.
        ResourcesCompat.getDrawable(resources, R.drawable.common_transparent_5dp_divider_line, null)
            ?.let {
                itemDecoration.setDrawable(it)
            }
        recyclerView?.addItemDecoration(itemDecoration)
    }

    override fun initData() {
        // The first load uses the status layout's loading view and goes through the non-refresh
        // branch, appending to the empty list. It also starts the one-second countdown loop.
        requestOrders(showStatusLoading = true)
        //开启交割倒计时
        post(this)
    }

    /**
     * 加载订单列表
     */
    private fun requestOrders(showStatusLoading: Boolean = false, isRefresh: Boolean = false, showProgress: Boolean = false) {

        HttpRequest2(this)
            .api(orderApi)
            .request(object : HttpCallback<HttpListData<List<FuturesOrderListApi.Bean>>>(this) {
                // Picks one of three indicators: the status loading view, the default progress
                // from super, or none, as for pull-refresh and load-more.
                override fun onStart(call: Call?) {
                    if (showStatusLoading){
                        showLoading()
                    }else if (showProgress){
                        super.onStart(call)
                    }
                }

                override fun onSuccess(data: HttpListData<List<FuturesOrderListApi.Bean>>) {
                    //如果是刷新的话，就清空列表
                    if (isRefresh) {
                        // A refresh drops all old rows before adding the new page, so page 1
                        // replaces the whole list.
                        refreshLayout?.finishRefresh()
                        adapter?.clear()
                        orders.clear()
                        data.getData()?.let { orders.addAll(it) }
                        adapter?.setData(orders)
                        refreshLayout?.setNoMoreData(data.isLastPage)
                    } else {
                        refreshLayout?.finishLoadMore()
                        data.getData()?.let { orders.addAll(it) }
                        adapter?.setData(orders)
                        refreshLayout?.setNoMoreData(data.isLastPage)
                    }
                    // Chooses the empty or content view from the whole accumulated list, not just
                    // this page.
                    if (orders.isEmpty()) {
                        showEmpty()
                    } else {
                        showContent()
                    }
                }

                override fun onFail(e: java.lang.Exception?) {
                    super.onFail(e)
                    if (isRefresh) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                        // The failed page is asked for again by the next load-more.
                        orderApi.page--
                    }
                    // Rows that are already shown stay visible after a failure; the empty view
                    // appears only when nothing has loaded.
                    if (orders.isEmpty()) {
                        showEmpty()
                    }
                }
            })
    }

    /**
     * [TitleBar.OnTitleBarListener]
     */
    override fun onLeftClick(titleBar: TitleBar?) {
        onBackPressed()
        finish()
    }

    /**
     * Redraws every row each tick so that countdown text can update.
     */
    override fun run() {
        adapter?.notifyDataSetChanged()
        //交割检测，是否有倒计时结束的订单
        var checkList = false
        var now = System.currentTimeMillis()
        orders.forEach {
            if (it.status == 0
            ) {
                val countDownText = it.futuresTypeText
                // futuresTypeText must parse as a number of seconds. Remaining time is that number
                // minus the seconds elapsed since startTime. For example, 60 − (1070 − 1000) =
                // −10, which triggers a reload. With null text it is just the elapsed seconds.
                var countDowns = if (countDownText != null) countDownText.toLong() - (kotlin.run {
                    now / 1000
                } - it.startTime) else kotlin.run {
                    now / 1000
                } - it.startTime
                if (countDowns < 0) {
                    checkList = true
                }
            }
        }
        // The default interval is one second. After a reload it is two seconds, giving the request
        // time to finish.
        var time: Long = 1000
        //刷新状态
        if (checkList) {
            time = 2000
            orderApi.page = 1
            requestOrders(isRefresh = true, showProgress = true)
        }
        // Re-posting keeps the loop running for as long as the activity posts it.
        postDelayed(this, time)
    }

    override fun getStatusView(): StatusLayout? {
        // Throws if the layout has no status_layout view.
        return statusLayout!!
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Returns to the first page, and the success handler then replaces the list.
        orderApi.page = 1
        requestOrders(isRefresh = true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Moves to the next page; a failure steps it back.
        orderApi.page = orderApi.page + 1
        requestOrders()
    }

}
