/*
 * Shows a four-tab trading screen in which a pager holds one child fragment per tab and the tab
 * layout follows it. The tab layout and pager are linked through ViewPager1Delegate. Picking a
 * tab, or calling selectPage from outside, moves the pager and can hand market data to the chosen
 * child. The order of the addFragment calls must match the TAB_ constants, because selectPage uses
 * the same index for both the pager and the adapter.
 */
package com.cyvilio.app.ui.fragment

import android.view.View
import com.angcyo.tablayout.DslTabLayout
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.widget.layout.NoScrollViewPager
import com.gyf.immersionbar.ImmersionBar
import com.kes.exe.mooex.R
import pager.TabPagerAdapter
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import aop.Log
import base.BaseActivity
import base.BaseListFragment

/**
 * desc   :交易
 */
class TransactionsFragment : BaseListFragment<BaseActivity>() {

    companion object {

        /**
         * These values are adapter positions: 0 is CurrencyTradingFragment, 1 spot, 2 futures and
         * 3 exchange, in the order initView adds them.
         */
        const val TAB_OPTIONS = 0
        const val TAB_SPOT = 1
        const val TAB_FUTURES = 2
        const val TAB_EXCHANGE = 3

        @Log
        fun create(): TransactionsFragment {
            return TransactionsFragment()
        }
    }

    private val rootView: View? by lazy { findViewById(R.id.root_view) }
    private val tabLayout: DslTabLayout? by lazy { findViewById(R.id.tab_layout) }
    private val viewPager: NoScrollViewPager? by lazy { findViewById(R.id.view_pager) }
    private var pagerAdapter: TabPagerAdapter<BaseListFragment<*>>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_transactions
    }

    override fun initData() {}

    override fun initView() {
        ImmersionBar.setTitleBar(this, rootView)
        // Reordering these calls changes which fragment each TAB_ index selects.
        pagerAdapter = TabPagerAdapter<BaseListFragment<*>>(this).apply {
            addFragment(CurrencyTradingFragment(), getString(R.string.tr_options))
            addFragment(SpotTradeFragment(), getString(R.string.common_spot_text))
            addFragment(FuturesTradeFragment(), getString(R.string.common_futures_text))
            addFragment(ExchangeFragment(), getString(R.string.common_exchange_text))
        }
        viewPager?.adapter = pagerAdapter

        tabLayout?.configTabLayoutConfig {
            onSelectIndexChange = { _, selectIndexList, _, _ ->
                val index = selectIndexList.first()
                selectPage(index)
            }
        }
        // Links the pager and the tab layout so that a change in one updates the other.
        viewPager?.let { ViewPager1Delegate.install(it, tabLayout) }
    }

    fun selectPage(index: Int,bit_data: HomeDataApi.BitData? = null) {
        // -1 stands for no selection, so the method returns without touching the pager.
        if (index == -1) {
            return
        }
        when (index) {
            // Any other index, such as 4, falls to the else branch and is ignored.
            TAB_OPTIONS, TAB_SPOT, TAB_FUTURES, TAB_EXCHANGE -> {
                viewPager?.currentItem = index
                val child = pagerAdapter?.getItem(index)
                // For example, selectPage(1, data) shows the spot page and passes data through
                // setBitData. The options child instead gets setBitDataAndRefresh, and the
                // exchange child never receives data. With null data only the page changes.
                when (child) {
                    is SpotTradeFragment -> {
                        if (bit_data != null) child.setBitData(bit_data)
                    }
                    is FuturesTradeFragment -> bit_data?.let { child.setBitData(it) }
                    is CurrencyTradingFragment -> bit_data?.let { child.setBitDataAndRefresh(it) }
                    else -> Unit
                }
            }
            else -> Unit
        }
    }
}
