/*
 * Shows the user's mining summary and the list of mining offers on one screen. A single
 * MiningListApi request fills both parts. The user part goes to a header row added to the list,
 * and the miningLocks part goes to the adapter. The status layout switches between loading, empty
 * and content. Pull-to-refresh and balance events repeat the same request, an eye toggle masks or
 * reveals the header figures, and purchase buttons open an order screen for the tapped item.
 */
package com.cyvilio.app.ui.activity

import action.StatusActions
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import base.BaseAdapterHost
import com.cyvilio.app.http.api.MiningListApi
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.ui.adapter.MiningListAdapter
import com.cyvilio.app.widget.StatusLayout
import com.cyvilio.widget.layout.WrapRecyclerView
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import event.BalanceRefreshEvent
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import callback.HttpCallback
import okhttp3.Call
import request.HttpRequest2
import format.DecimalFormatter

/**
 *  描述：挖矿
 */
class MiningActivity : BaseActivity(), StatusActions, OnRefreshListener,
    BaseAdapterHost.OnItemChildClickListener {

    companion object {
        /**
         * Starts the screen with no extras; all data is fetched in initData.
         */
        fun start(context: Context) {
            val intent = Intent(context, MiningActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val statusLayoutView: StatusLayout? by lazy { findViewById(R.id.status_layout) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_mining_refresh) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_mining_list) }

    /**
     * Header views stay null until initView inflates the header, so every use goes through safe
     * calls.
     */
    private var amountView: TextView? = null
    private var amountAboutView: TextView? = null
    private var dailyIncomeView: TextView? = null
    private var totalIncomeView: TextView? = null
    private var orderCountView: TextView? = null
    private var adapter: MiningListAdapter? = null
    /**
     * Last successful response, kept so the visibility toggle can redraw the header without a new
     * request.
     */
    private var miningBean: MiningListApi.Bean? = null
    /**
     * False at start, so the header figures stay masked until the user taps the eye icon.
     */
    private var amountVisible: Boolean = false
    private var switchVisibleView: ImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_mining
    }

    override fun initView() {
        // Only the purchase button of each row is wired; taps elsewhere in a row do nothing here.
        adapter = MiningListAdapter(this).apply {
            setOnItemChildClickListener(R.id.btn_purchase, this@MiningActivity)
        }
        recyclerView?.run {
            adapter = this@MiningActivity.adapter
            // The header is part of the recycler content, so it scrolls with the list, and its
            // views are looked up inside the inflated header rather than the activity.
            addHeaderView(R.layout.view_mining_header).apply {
                amountView = findViewById(R.id.tv_amount)
                amountAboutView = findViewById(R.id.tv_amount_about)
                dailyIncomeView = findViewById(R.id.tv_daily_income)
                totalIncomeView = findViewById(R.id.tv_total_income)
                orderCountView = findViewById(R.id.tv_order_count)
                switchVisibleView = findViewById(R.id.iv_switch_visible)
                switchVisibleView?.isSelected = amountVisible
                // Toggling flips the flag, mirrors it in the icon's selected state and redraws the
                // figures from the cached miningBean.
                switchVisibleView?.setOnClickListener {
                    amountVisible = !amountVisible
                    switchVisibleView?.isSelected = amountVisible
                    updateAmounts()
                }
            }
        }
        recyclerView?.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            ).apply {
                // The transparent drawable is set only if the resource resolves; otherwise the
                // decoration keeps its default divider.
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.common_transparent_divider_line,
                    null
                )
                    ?.let { setDrawable(it) }
            })

        // The list comes from one request with no paging, so only pull-down refresh is enabled,
        // and it routes to onRefresh.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener(this)
    }

    override fun initData() {
        switchVisibleView?.isSelected = amountVisible
        loadData(showStatus = true)
        // A join (or an exchange or order) elsewhere reloads the list and the amounts.
        BalanceRefreshEvent.observe(this) { loadData() }
    }

    /**
     * showStatus is true only for the first load, where it shows the loading state on start and
     * the empty state on failure. Refreshes pass false, so a failed refresh leaves the previous
     * data on screen and only stops the spinner.
     */
    private fun loadData(showStatus: Boolean = false, showRefresh: Boolean = false) {
        HttpRequest2(this)
            .api(MiningListApi())
            .request(object : HttpCallback<HttpListData<MiningListApi.Bean>>(this) {
                override fun onSuccess(data: HttpListData<MiningListApi.Bean>) {
                    refreshLayout?.finishRefresh()
                    miningBean = data.getData()
                    refreshAll()
                    // The state follows only miningLocks, so a response with a user summary but no
                    // offers still shows the empty view.
                    if (miningBean?.miningLocks
                            .isNullOrEmpty()
                    ) showEmpty() else showContent()
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    refreshLayout?.finishRefresh()
                    if (showStatus) showEmpty()
                }

                override fun onStart(call: Call?) {
                    if (showStatus) showLoading()
                }
            })
    }

    private fun refreshAll() {
        updateAmounts()
        adapter?.setData(miningBean?.miningLocks)
    }

    private fun updateAmounts() {
        val user = miningBean?.user
        // While amountVisible is false, each figure shows ****, and the about line keeps its ≈$
        // prefix. When shown, only the about line passes totalAmount through
        // DecimalFormatter.format with 2 as its second argument; the others print the raw values.
        amountView?.text = if (amountVisible) "${user?.totalAmount}" else "****"
        amountAboutView?.text = if (amountVisible)
            "≈$${
                user?.totalAmount?.let { DecimalFormatter.format(it, 2) }
            }" else "≈$****"
        dailyIncomeView?.text = if (amountVisible) "${user?.planAmount}" else "****"
        totalIncomeView?.text = if (amountVisible) "${user?.totalIncome}" else "****"
        orderCountView?.text = if (amountVisible) "${user?.countTask}" else "****"
    }

    override fun onItemChildClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Positions with no adapter item are ignored; otherwise the tapped offer is handed to the
        // order screen.
        val data = adapter?.getItem(position) ?: return
        MiningOrderActivity.Companion.start(this, data)
    }

    /**
     * The title bar's right action opens the position list, and a tap on the title opens the
     * introduction screen.
     */
    override fun onRightClick(titleBar: TitleBar?) {
        MiningPositionListActivity.start(this)
    }

    override fun onTitleClick(titleBar: TitleBar?) {
        MiningIntroduceActivity.Companion.start(this)
    }

    /**
     * The !! makes this throw if the layout has no status_layout view, so the status calls in
     * loadData depend on that view being present.
     */
    override fun getStatusView(): StatusLayout? = statusLayoutView!!

    /**
     * Pull-down refresh reloads without status changes and relies on finishRefresh in both
     * callbacks to stop the spinner.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
    }
}
