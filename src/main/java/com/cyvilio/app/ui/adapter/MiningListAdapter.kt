/*
 * Shows one card per mining product. Binding a card fills in a horizontal strip of the supported
 * currencies, an optional title, the single-amount range, the daily rate range and the recovery
 * period. Every bind writes directly into the holder's lazily found views.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyvilio.app.http.api.MiningListApi
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import format.DecimalFormatter
import base.BaseListAdapter

/**
 *    desc   : 挖矿列表适配器
 */
class MiningListAdapter(context: Context) : BaseListAdapter<MiningListApi.Locks>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MiningViewHolder =
        MiningViewHolder()

    inner class MiningViewHolder : BaseViewHolder(R.layout.item_mining) {

        val recyclerView: WrapRecyclerView? by lazy {
            findViewById(R.id.rv_currency_simple_info)
        }

        val cycleView: TextView? by lazy {
            findViewById(R.id.tv_cycle)
        }

        val dailyIncomeRateView: TextView? by lazy {
            findViewById(R.id.tv_daily_income_rate)
        }

        val singleAmountView: TextView? by lazy {
            findViewById(R.id.tv_single_amount)
        }

        val dailyIncomeTitleView: TextView? by lazy {
            findViewById(R.id.tv_daily_income_title)
        }

        override fun bind(position: Int) {
            // Each bind builds a new CurrencyInfoAdapter and a new horizontal LinearLayoutManager
            // for the nested list, so a reused card shows only this item's currencies.
            val item = getItem(position)
            //设置所有支持的币种
            CurrencyInfoAdapter(
                context
            ).let { currencyAdapter ->
                currencyAdapter.setData(item.currency)
                recyclerView?.run {
                    layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    adapter = currencyAdapter
                }
            }


            // 设置每日收益
            //如果没有币种，则显示类型值
            if (item.currency.isNullOrEmpty()) {
                // The title appears only when the product lists no currencies. Otherwise it is
                // hidden with GONE, so it takes up no space in the layout.
                dailyIncomeTitleView?.run {
                    visibility = View.VISIBLE
                    text = item.title
                }
            } else {
                dailyIncomeTitleView?.visibility = View.GONE
            }
            // 设置单笔限量
            singleAmountView?.text = "${item.minAmount}-${item.maxAmount}"
            // Both rates are formatted with precision 1 and joined with a dash, giving text of the
            // form "min%-max%".
            DecimalFormatter.run {
                dailyIncomeRateView?.text =
                    "${this.format(item.minRate, 1)}%-${this.format(item.maxRate, 1)}%"
            }

            // 设置回收周期
            when (item.periodType) {
                // periodType picks the unit string appended to period, so period 7 with type 2
                // reads as 7 followed by the week string. Any other type leaves the previous text
                // on the reused view.
                1 -> // 日
                    cycleView?.text = "${item.period}${this@MiningListAdapter.getString(R.string.common_day)}"
                2 -> // 周
                    cycleView?.text = "${item.period}${this@MiningListAdapter.getString(R.string.common_week)}"

                3 -> // 月
                    cycleView?.text = "${item.period}${this@MiningListAdapter.getString(R.string.common_month)}"
            }
        }
    }
}
