/*
 * Shows the news and announcement list with pull-to-refresh, where tapping a row expands or
 * collapses it. initView builds the adapter, attaches it and the refresh listener, and adds a
 * transparent divider. initView must run before initData, because the request started there writes
 * into that adapter. The first load and every pull-to-refresh both call loadNews, which replaces
 * the adapter's whole data with the server list. Load-more is turned off, so there is no paging.
 */
package com.cyvilio.app.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.cyvilio.app.http.api.NewsListApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.ui.adapter.NewsListAdapter
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import base.BaseAdapterHost
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import callback.HttpCallback
import okhttp3.Call
import request.HttpRequest2
import base.BaseActivity

/**
 *  新闻公告列表
 **/
class NewsActivity: BaseActivity(), OnRefreshListener, BaseAdapterHost.OnItemClickListener {
    companion object {
        fun start(context: Context) =
            context.startActivity(Intent(context, NewsActivity::class.java))
    }

    /**
     * A lazy lookup caches its first result, so a read made before the layout is in place would
     * keep null.
     */
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    private val recyclerView by lazy { findViewById<WrapRecyclerView>(R.id.rv_news_list) }
    private var adapter: NewsListAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_news
    }

    override fun initView() {
        adapter = NewsListAdapter(this).apply {
            setOnItemClickListener(this@NewsActivity)
        }
        this.recyclerView?.adapter = adapter
        this.refreshLayout?.setOnRefreshListener(this)
        this.refreshLayout?.setEnableLoadMore(false)
        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.common_transparent_5dp_divider_line, null)
        // If the divider drawable cannot be loaded, the decoration keeps its default divider.
        drawable?.let {
            decoration.setDrawable(it)
        }
        recyclerView?.addItemDecoration(decoration)
    }

    override fun initData() {
        loadNews(true);
    }

    /**
     * isCommon is true only for the first load from initData and false for pull-to-refresh. It
     * decides whether the base callback's end handling runs.
     */
    private fun loadNews(isCommon: Boolean) {
        HttpRequest2(this)
            .api(NewsListApi())
            .request(object : HttpCallback<HttpData<List<NewsListApi.Bean?>?>>(this) {
                override fun onSuccess(data: HttpData<List<NewsListApi.Bean?>?>) {
                    this@NewsActivity.refreshLayout?.finishRefresh()
                    // The server list replaces the adapter data as a whole, and a null list is
                    // passed on as is.
                    adapter?.data = data.data
                }

                override fun onEnd(call: Call?) {
                    if (isCommon) {
                        super.onEnd(call)
                    }
                }

                override fun onFail(e: java.lang.Exception?) {
                    // The base failure handling runs first, then the spinner is stopped so the
                    // list can be pulled again.
                    super.onFail(e)
                    this@NewsActivity.refreshLayout?.finishRefresh()
                }
            });
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Expansion state lives on the bean itself. The flag is flipped, the bean is written back
        // to the same position and only that row is rebound, so other rows keep their state. A
        // null item at the position does nothing.
        val data = this.adapter?.getItem(position) as NewsListApi.Bean?
        data?.let {
            it.isExpand = !it.isExpand
            this.adapter?.data?.set(position, it)
            adapter?.notifyItemChanged(position)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadNews(false)
    }
}
