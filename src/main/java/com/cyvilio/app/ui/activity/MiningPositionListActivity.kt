/*
 * Shows the user's mining positions as a paged list, with pull-to-refresh, load-more and a per-row
 * cancel button. A single MiningOrderListApi instance holds the current page number: onRefresh
 * sets it to 1, onLoadMore advances it, and a failed load-more steps it back. Both paths call
 * loadPositions, which either replaces or appends to the shared positions list and then picks the
 * empty or content state. Cancelling calls MiningCancelApi for one row and, on success, updates
 * only that row in place.
 */
package com.cyvilio.app.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.trade.model.PositionStatus
import toast.ToastUtils
import com.cyvilio.app.http.api.MiningCancelApi
import com.cyvilio.app.http.api.MiningOrderListApi
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.ui.adapter.MiningPositionAdapter
import com.cyvilio.app.widget.StatusLayout
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import base.BaseAdapterHost
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import callback.HttpCallback
import okhttp3.Call
import request.HttpRequest2
import action.StatusActions
import base.BaseActivity

/**
 *    desc   : 挖矿持仓列表
 */
class MiningPositionListActivity : BaseActivity(), StatusActions, OnRefreshLoadMoreListener {

    /**
     * Starts the screen with a plain intent and no NEW_TASK flag, so Android requires the caller
     * to pass an Activity context.
     */
    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, MiningPositionListActivity::class.java))
        }
    }

    private val statusLayout: StatusLayout? by lazy { findViewById<StatusLayout>(R.id.status_layout) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    private val positionList: WrapRecyclerView? by lazy { findViewById<WrapRecyclerView>(R.id.rv_position_list) }

    /**
     * Reused across requests so its page number carries over from one load to the next.
     */
    private val orderListApi = MiningOrderListApi()
    /**
     * Holds every row loaded since the last reload and is handed back to the adapter after each
     * response.
     */
    private val positions: MutableList<MiningOrderListApi.Bean> = ArrayList()
    private var adapter: MiningPositionAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_mining_position_list
    }

    override fun initView() {
        adapter = MiningPositionAdapter(this)
        // Only taps on the cancel button inside a row reach this listener.
        adapter?.setOnItemChildClickListener(R.id.btn_cancel_position, object :
            BaseAdapterHost.OnItemChildClickListener {
            override fun onItemChildClick(recyclerView: RecyclerView?, view: View?, position: Int) {
                val item = adapter?.getItem(position)
                cancelPosition(item, position)
            }
        })
        positionList?.setAdapter(adapter)
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        // A transparent divider drawable adds spacing between rows; if the drawable cannot be
        // loaded, the decoration keeps its default drawable.
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.common_transparent_5dp_divider_line,
            null
        )
        if (drawable != null) {
            itemDecoration.setDrawable(drawable)
        }
        positionList?.addItemDecoration(itemDecoration)
    }

    override fun initData() {
        // The first load shows the loading state and uses whatever page orderListApi starts at.
        loadPositions(true, true)
    }

    /**
     * showLoading picks the full-screen loading state, used only for the first load; pull gestures
     * rely on the refresh header and footer instead. isReload chooses between replacing the list
     * and appending a page to it.
     */
    private fun loadPositions(showLoading: Boolean, isReload: Boolean) {
        HttpRequest2(this).api(orderListApi)
            .request(object :
                HttpCallback<HttpListData<List<MiningOrderListApi.Bean>>>(this@MiningPositionListActivity) {
                override fun onStart(call: Call?) {
                    if (showLoading) {
                        showLoading()
                    }
                }

                override fun onSuccess(data: HttpListData<List<MiningOrderListApi.Bean>>) {
                    // A reload drops old rows before adding the new page, so a refresh never shows
                    // stale or duplicate rows.
                    if (isReload) {
                        refreshLayout?.finishRefresh()
                        adapter?.clear()
                        positions.clear()
                        data.data?.let {
                            positions.addAll(it)
                        }
                        adapter?.data = positions
                    } else {
                        data.data?.let {
                            positions.addAll(it)
                        }
                        adapter?.data = positions
                        // On the last page the footer switches to its no-more-data state, so later
                        // pulls no longer trigger onLoadMore.
                        if (data.isLastPage) {
                            refreshLayout?.finishLoadMoreWithNoMoreData()
                        } else {
                            // 加载更多完成
                            refreshLayout?.finishLoadMore()
                        }
                    }
                    // This checks the whole accumulated list, so an empty later page still leaves
                    // earlier rows on screen.
                    if (positions.isEmpty()) {
                        showEmpty()
                    } else {
                        showContent()
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    if (isReload) {
                        refreshLayout?.finishRefresh()
                    } else {
                        // The failed page is asked for again by the next load-more.
                        orderListApi.page--
                        // 加载更多完成
                        refreshLayout?.finishLoadMore()
                    }
                    // Rows loaded before the failure stay visible; the empty state appears only if
                    // nothing has been loaded yet.
                    if (positions.isEmpty()) {
                        showEmpty()
                    }
                }
            })
    }

    /**
     * position is the adapter index of the tapped row and is used to refresh just that row after
     * the server accepts the cancel.
     */
    private fun cancelPosition(
        item: MiningOrderListApi.Bean?,
        position: Int
    ) {
        HttpRequest2(this@MiningPositionListActivity)
            .api(MiningCancelApi().apply {
                item?.let {
                    setId(it.id)
                }
            })
            .request(object :
                HttpCallback<HttpListData<Void>>(this@MiningPositionListActivity) {
                // Marks the row redeemed locally instead of reloading the list, so the page number
                // and the other rows are left as they are.
                override fun onSuccess(data: HttpListData<Void>) {
                    ToastUtils.show(R.string.common_submitted_tips_text)
                    item?.let {
                        it.status = PositionStatus.STATUS_REDEEMED.status
                    }
                    item?.let { it1 ->
                        adapter?.updateItem(
                            position,
                            it1
                        )
                    }
                }
            })
    }

    override fun getStatusView(): StatusLayout? {
        return statusLayout!!
    }

    override fun showError(reloadListener: StatusLayout.ReloadListener?) {
        // These overrides name StatusActions through super<StatusActions>, which Kotlin requires
        // when a class picks one of several inherited implementations.
        super<StatusActions>.showError(reloadListener)
    }

    override fun showLayout(
        @DrawableRes drawableRes: Int,
        @StringRes stringRes: Int,
        reloadListener: StatusLayout.ReloadListener?
    ) {
        super<StatusActions>.showLayout(drawableRes, stringRes, reloadListener)
    }

    override fun showLoading(id: Int) {
        super<StatusActions>.showLoading(id)
    }

    override fun showLayout(
        drawable: Drawable?,
        hint: CharSequence?,
        reloadListener: StatusLayout.ReloadListener?
    ) {
        super<StatusActions>.showLayout(drawable, hint, reloadListener)
    }

    override fun showEmpty() {
        super<StatusActions>.showEmpty()
    }

    override fun showContent() {
        super<StatusActions>.showContent()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Example: after two load-mores the page is 3; refreshing sets it back to 1 and replaces
        // every row with the first page.
        orderListApi.page = 1
        loadPositions(false, true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is advanced before the request, so this call fetches the page after the last
        // one loaded.
        orderListApi.page++
        loadPositions(false, false)
    }
}
