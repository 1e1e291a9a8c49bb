/*
 * Shows one filtered slice of a shared currency list, chosen by a type number from the arguments.
 * initView reads the type and wires the adapter, click routing and divider. Pull-to-refresh only
 * posts to outsideMarketFlow. The list is filled when outside code calls showFilteredData with the
 * full data, which also stops the spinner. The same type drives both the filter and where a tapped
 * row leads.
 */
package com.cyvilio.app.ui.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import aop.Log
import base.BaseActivity
import base.BaseListFragment
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.ui.activity.CurrencyChartActivity
import com.cyvilio.app.ui.activity.HomeActivity
import com.cyvilio.app.ui.adapter.CurrencyListAdapter
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import event.outsideMarketFlow

class CurrencyListFragment : BaseListFragment<BaseActivity>(), OnRefreshListener {

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById<WrapRecyclerView>(R.id.rv_currency_list) }

    /**
     * Types 1, 2 and 3 select the forex, commodity and C2C slices; this default is replaced in
     * initView.
     */
    private var topType = 1

    private var adapter: CurrencyListAdapter? = null

    companion object Factory {
        const val KEY_TOP_TYPE = "key_top_type"

        @Log
        fun newInstance(type: Int) =
            CurrencyListFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_TOP_TYPE, type)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_currency_list
    }

    override fun initData() {

    }

    override fun initView() {
        // The result is null only when there are no arguments, which the !! turns into an
        // exception; a bundle without the key yields 0, which filters as forex and makes taps do
        // nothing.
        topType = arguments?.getInt(KEY_TOP_TYPE)!!
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setEnableLoadMore(false)
        adapter = CurrencyListAdapter(requireContext())
        adapter?.setOnItemClickListener { recyclerView, itemView, position ->
            adapter?.getItem(position)?.let { item ->
                when (topType) {
                    // Types 1 and 2 open the chart screen with the same number, type 3 opens
                    // TransactionsFragment inside HomeActivity, and any other value ignores the
                    // tap.
                    1 ->  {
                        CurrencyChartActivity.start(requireContext(), item, 1)
                    }
                    2 -> {
                        CurrencyChartActivity.start(requireContext(), item, 2)
                    }
                    3 ->  {
                        HomeActivity.launch(requireContext(), TransactionsFragment::class.java, item, 3)
                    }
                }

            }
        }
        recyclerView?.setAdapter(adapter)

        findViewById<TextView>(R.id.tv_currency_percentage_title)?.setText(getText(R.string.common_quote_change_text))

        // 添加分割线
        recyclerView?.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
            // If the drawable cannot be loaded, the decoration keeps its default divider.
            ResourcesCompat.getDrawable(resources, R.drawable.common_divider_line, null)?.let { drawable ->
                setDrawable(drawable)
            }
        })
    }

    fun showFilteredData(dataList: List<HomeDataApi.BitData>) {
        refreshLayout?.finishRefresh()

        // A row is kept only when the flag for this type equals 1; for example, with topType 2 a
        // row whose commodity flag is 0 is dropped even if its forex flag is 1.
        val filteredData = dataList.filter { item ->
            when (topType) {
                1 -> item.getForexFlag() == 1
                2 -> item.getCommodityFlag() == 1
                3 -> item.getC2cFlag() == 1
                else -> item.getForexFlag() == 1
            }
        }

        // filter builds a new list, so the adapter does not hold the caller's list.
        adapter?.setData(filteredData as MutableList<HomeDataApi.BitData>)
    }

    /**
     * [OnRefreshListener]
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // No data is loaded here; the spinner keeps running until showFilteredData is next called.
        outsideMarketFlow.post(true)
    }

}
