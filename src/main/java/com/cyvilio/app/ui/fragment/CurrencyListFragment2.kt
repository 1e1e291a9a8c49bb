/*
 * Shows a pull-to-refresh list of currencies filtered by a top type read from the fragment
 * arguments. initView reads the type, wires the refresh layout, the item clicks and a divider.
 * Each later call to updateList ends the refresh spinner and shows only the items whose flag for
 * that type equals 1. A pull posts to outsideMarketFlow instead of loading data here, so fresh
 * rows only appear once something calls updateList. Create the fragment through newInstance so
 * that the type argument exists.
 */
package com.cyvilio.app.ui.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import base.BaseActivity
import base.BaseListFragment
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.ui.activity.CurrencyChartActivity
import com.cyvilio.app.ui.activity.HomeActivity
import com.cyvilio.app.ui.adapter.CurrencyVolAdapter
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import event.outsideMarketFlow

class CurrencyListFragment2 : BaseListFragment<BaseActivity>(), OnRefreshListener {

    /**
     * The views are looked up lazily on first access, so they must not be touched before the
     * layout is inflated.
     */
    private val refreshLayoutLazy = lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    private val recyclerViewLazy = lazy { findViewById<WrapRecyclerView?>(R.id.rv_currency_list) }
    private var adapter: CurrencyVolAdapter? = null

    private val refreshLayout by refreshLayoutLazy
    private val recyclerView by recyclerViewLazy
    private var topType: Int = 1
    override fun getLayoutId(): Int = R.layout.fragment_currency_list

    override fun initView() {
        // This throws if arguments is null. If the key is absent, getInt gives 0, which matches no
        // click branch below.
        topType = arguments?.getInt(TOP_TYPE_KEY)!!
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setEnableLoadMore(false)

        adapter = CurrencyVolAdapter(requireContext()).apply {
            // Types 1 and 2 open the chart screen with that type, and type 3 opens
            // TransactionsFragment inside HomeActivity. Any other type ignores the click.
            setOnItemClickListener { _, _, position ->
                this@CurrencyListFragment2.adapter?.getItem(position)?.let { currencyData ->
                    when (topType) {
                        1 -> {
                            CurrencyChartActivity.start(requireContext(), currencyData, 1)
                        }

                        2 -> {
                            CurrencyChartActivity.start(requireContext(), currencyData, 2)
                        }

                        3 -> {
                            HomeActivity.launch(requireContext(), TransactionsFragment::class.java, currencyData, 3)
                        }
                    }
                }
            }
        }
        recyclerView?.adapter = adapter

        findViewById<TextView?>(R.id.tv_currency_percentage_title)?.text = getText(R.string.common_quote_vol_text)

        val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.common_divider_line, null)
        if (drawable != null) {
            itemDecoration.setDrawable(drawable)
        }
        recyclerView?.addItemDecoration(itemDecoration)
    }

    fun updateList(dataList: List<HomeDataApi.BitData>) {
        refreshLayout?.finishRefresh()
        // For example, with topType 3, an item whose getVolTop() returns 1 is kept and one
        // returning 0 is dropped. Types other than 2 or 3 use getTradeTop(). The cast succeeds
        // because filter returns an ArrayList.
        val filteredData = dataList.filter { currencyData ->
            val percentage = when (topType) {
                2 -> currencyData.getAmountTop()
                3 -> currencyData.getVolTop()
                else -> currencyData.getTradeTop()
            }
            percentage == 1
        } as MutableList<HomeDataApi.BitData>

        adapter?.setData(filteredData)
    }

    override fun initData() {
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // This only signals that market data should be refetched. The spinner keeps running until
        // updateList calls finishRefresh.
        outsideMarketFlow.post(true)
    }


    companion object {

        const val TOP_TYPE_KEY = "key_top_type"

        @JvmStatic
        fun newInstance(type: Int): CurrencyListFragment2 {
            val fragment = CurrencyListFragment2()
            val arg = Bundle()
            arg.putInt(TOP_TYPE_KEY, type)
            fragment.setArguments(arg)
            return fragment
        }
    }

}
