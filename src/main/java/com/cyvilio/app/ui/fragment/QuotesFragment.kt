/*
 * Hosts a three-page quotes screen in which a tab layout drives a pager of TopListFragment pages,
 * and this fragment feeds those pages their data. initView builds the pages and the adapter.
 * initData fetches the currency list once with showLoading true, fetches it again with showLoading
 * false each time outsideMarketFlow emits, and binds every result to all three pages. Top data
 * goes only to the page on screen. The pages are read through nullable fields, so data that
 * arrives while a field is still null is dropped.
 */
package com.cyvilio.app.ui.fragment

import android.view.View
import annotations.Route
import base.BaseActivity
import base.BaseListFragment
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.angcyo.tablayout.DslTabLayout
import com.cyvilio.app.http.api.CurrencyListApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.other.AppCache
import com.cyvilio.widget.layout.NestedViewPager
import com.gyf.immersionbar.ImmersionBar
import com.kes.exe.mooex.R
import event.outsideMarketFlow
import event.TopDataEvent
import callback.HttpCallback
import okhttp3.Call
import pager.TabPagerAdapter
import request.HttpRequest2

class QuotesFragment : BaseListFragment<BaseActivity>() {

    companion object {

        @Route
        fun newInstance(): QuotesFragment {
            return QuotesFragment()
        }

        /**
         * Pager positions follow the order of the addFragment calls in initView: 0 is the options
         * page, 1 is spot and 2 is futures. The TopDataEvent lookup in initData relies on the same
         * mapping.
         */
        const val PAGE_FIRST = 0
        const val PAGE_SECOND = 1
        const val PAGE_THIRD = 2
    }

    private val rootView: View? by lazy { findViewById(R.id.root_view) }
    private val tabLayout: DslTabLayout? by lazy { findViewById(R.id.tab_layout) }
    private val viewPager: NestedViewPager? by lazy { findViewById(R.id.view_pager) }

    private var pagerAdapter: TabPagerAdapter<BaseListFragment<*>>? = null
    private var spotFragment: TopListFragment? = null
    private var futuresFragment: TopListFragment? = null
    private var optionsFragment: TopListFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_quotes
    }

    override fun initData() {
        loadCurrencyList(true)

        // Each emission starts a quiet refetch, so all three pages are bound again.
        outsideMarketFlow.observe(this) {
            loadCurrencyList(false)
        }

        // The event's own value is not used. The data comes from AppCache, and nothing happens
        // when the cache holds none.
        TopDataEvent.observe(this) { topData ->
            AppCache.getTopData()?.let { data ->
                // Only the page currently shown receives the cached top data
                val targetFragment: TopListFragment? = when (viewPager?.currentItem) {
                    PAGE_FIRST -> optionsFragment
                    PAGE_SECOND -> spotFragment
                    PAGE_THIRD -> futuresFragment
                    else -> null
                }
                
                targetFragment?.bindTopData(data)
            }
        }
    }

    override fun initView() {
        ImmersionBar.setTitleBar(this, rootView)

        val adapter = TabPagerAdapter<BaseListFragment<*>>(this)
        // The add order below fixes each page's pager index. The newInstance arguments do not
        // follow that order.
        optionsFragment = TopListFragment.newInstance(3)
        spotFragment = TopListFragment.newInstance(1)
        futuresFragment = TopListFragment.newInstance(2)

        adapter.addFragment(optionsFragment!!, getString(R.string.tr_options))
        adapter.addFragment(spotFragment!!, getString(R.string.common_spot_text))
        adapter.addFragment(futuresFragment!!, getString(R.string.common_futures_text))
        
        pagerAdapter = adapter
        
        viewPager?.adapter = pagerAdapter

        tabLayout?.apply {

            configTabLayoutConfig {
                // Tab selection moves the pager through selectPage, using the first selected
                // index.
                onSelectIndexChange = { _, selectIndexList, _, _ ->
                    val index = selectIndexList.first()
                    selectPage(index)
                }
            }
        }

        // Links the pager and the tab layout. This step is skipped when the pager view is missing.
        viewPager?.let { ViewPager1Delegate.install(it, tabLayout) }
    }

    private fun loadCurrencyList(showLoading: Boolean) {
        HttpRequest2(this)
            .api(CurrencyListApi())
            .request(object : HttpCallback<HttpData<CurrencyListApi.Bean>>(this) {
                override fun onSuccess(result: HttpData<CurrencyListApi.Bean>) {
                    // When data is null, every page stays as it was. Otherwise the same object is
                    // bound to all three pages.
                    result.data?.let { data ->
                        optionsFragment?.bindCurrencyData(data)
                        spotFragment?.bindCurrencyData(data)
                        futuresFragment?.bindCurrencyData(data)
                    }
                }

                override fun onStart(call: Call?) {
                    // The base start handling runs only for the first load from initData.
                    if (showLoading) {
                        super.onStart(call)
                    }
                }
            })
    }

    fun selectPage(index: Int) {
        // -1 and any index other than 0, 1 or 2 are ignored, so the pager never leaves its three
        // pages.
        if (index == -1) return
        
        if (index == PAGE_FIRST || index == PAGE_SECOND || index == PAGE_THIRD) {
            viewPager?.setCurrentItem(index)
        }
    }
}
