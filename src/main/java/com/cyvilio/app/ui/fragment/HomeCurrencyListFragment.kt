/*
 * Shows the change list of HomeDataApi.TopData as rows of HomeDataApi.BitData and opens another
 * screen when a row is tapped. initView builds the CurrencyListAdapter with its click handler,
 * then attaches it to the recycler view together with a divider and a scroll listener. The
 * listener keeps the scrolling flag, which updateTopData reads before it hands new data to the
 * adapter. Until initView has run, adapter is null and updateTopData changes nothing.
 */
package com.cyvilio.app.ui.fragment

import base.BaseAdapterHost
import androidx.core.content.res.ResourcesCompat
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import aop.Log
import base.BaseActivity
import base.BaseListFragment
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.ui.activity.CurrencyChartActivity
import com.cyvilio.app.ui.activity.HomeActivity
import com.cyvilio.app.ui.adapter.CurrencyListAdapter
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R

class HomeCurrencyListFragment: BaseListFragment<BaseActivity>(){

	companion object {

		@Log
		fun create(): HomeCurrencyListFragment {
			return HomeCurrencyListFragment()
		}
	}

	private val topList by lazy { findViewById<WrapRecyclerView>(R.id.rv_top_list) }

	/**
	 * Set only in initView; null before that.
	 */
	var adapter: CurrencyListAdapter? = null
	private var scrolling = false

	override fun getLayoutId(): Int = R.layout.fragment_home_currency_list

	override fun initData() {
	}

	override fun initView() {
		adapter = CurrencyListAdapter(requireContext()).apply {
			setOnItemClickListener(object : BaseAdapterHost.OnItemClickListener {
				override fun onItemClick(
					recyclerView: RecyclerView?,
					view: View?,
					position: Int,
				) {
					(this@HomeCurrencyListFragment.adapter?.getItem(position) as HomeDataApi.BitData?)?.let {
						// tradeFlag is checked first, so an item with both flags at 1 opens the
						// chart with 2.
						when {
							it.tradeFlag == 1 -> {
								CurrencyChartActivity.start(requireContext(), it, 2)
							}
							it.detailFlag == 1 -> {
								HomeActivity.launch(requireContext(), TransactionsFragment::class.java, it, 3)
							}
							else -> {
								CurrencyChartActivity.start(requireContext(), it, 1)
							}
						}
					}
				}
			})
		}

		topList?.run {
			// Inside run the bare name is the recycler view's own adapter, so the fragment's field
			// needs the qualified this.
			adapter = this@HomeCurrencyListFragment.adapter
			addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
				// When the drawable cannot be loaded, the decoration keeps its default divider.
				ResourcesCompat.getDrawable(resources, R.drawable.common_divider_line, null)?.let { setDrawable(it) }
			})
			addOnScrollListener(object : RecyclerView.OnScrollListener() {
				override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
					// An idle state flips the flag, any other state sets it
					scrolling = newState != RecyclerView.SCROLL_STATE_IDLE || !scrolling
				}
			})
		}
	}

	// Updates are skipped while the scrolling flag is set
	fun updateTopData(bean: HomeDataApi.TopData?) {
		if(!scrolling) {
			adapter?.setData(bean?.changeList)
		}
	}
}
