/*
 * Shows the volume list of HomeDataApi.TopData through a CurrencyVolAdapter, with the same click
 * routing, divider and scroll handling as the currency list. initView wires the adapter and the
 * listeners. updateTopData then feeds volList to the adapter, but only when no scroll is under
 * way. The layout is the one used by the currency list fragment, so both fragments look up the
 * same rv_top_list view.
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
import com.cyvilio.app.ui.adapter.CurrencyVolAdapter
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R

class HomeTopListFragment: BaseListFragment<BaseActivity>(){

	companion object {

		@Log
		fun create(): HomeTopListFragment {
			return HomeTopListFragment()
		}
	}

	/**
	 * Lazy and nullable; if the view is missing, the setup in initView is skipped.
	 */
	private val topList by lazy { findViewById<WrapRecyclerView>(R.id.rv_top_list) }

	var adapter: CurrencyVolAdapter? = null
	private var scrolling = false

	override fun getLayoutId(): Int = R.layout.fragment_home_currency_list

	override fun initData() {
	}

	override fun initView() {
		adapter = CurrencyVolAdapter(requireContext()).apply {
			setOnItemClickListener(object : BaseAdapterHost.OnItemClickListener {
				override fun onItemClick(
					recyclerView: RecyclerView?,
					view: View?,
					position: Int,
				) {
					(this@HomeTopListFragment.adapter?.getItem(position) as HomeDataApi.BitData?)?.let {
						// Order matters: tradeFlag wins over detailFlag, and the chart with 1 is
						// the fallback when neither flag is 1.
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
			// The bare adapter here is the recycler view's own property, so the field is reached
			// through the qualified this.
			adapter = this@HomeTopListFragment.adapter
			addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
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
			// Only volList is used; the change list in the same bean is ignored here.
			adapter?.setData(bean?.volList)
		}
	}
}
