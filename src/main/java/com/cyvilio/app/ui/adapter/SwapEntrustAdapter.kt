/*
 * Binds contract order items (SwapCurOrderApi.Bean) into item_swap_entrust rows. Each bind chooses
 * texts and colors from string fields of the item. The direction field picks long or short,
 * priceType picks a market layout or a trigger layout, and offset picks open or close. The
 * withdraw-price and only-reduce rows are given different titles depending on the price type, so
 * their names don't always match what they show.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.cyvilio.app.http.api.SwapCurOrderApi
import com.kes.exe.mooex.R
import util.DisplayFormatter
import base.BaseListAdapter

class SwapEntrustAdapter (context: Context) : BaseListAdapter<SwapCurOrderApi.Bean>(context){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwapEntrustHolder = SwapEntrustHolder()

    /**
     * 合约委托
     */
    inner class SwapEntrustHolder : BaseViewHolder(R.layout.item_swap_entrust) {
        // Each view is looked up once on first use and then cached; the lookup may return null,
        // hence the safe calls in bind.
        val tradeType by lazy { findViewById<TextView>(R.id.tv_trade_type) }
        val currencyName by lazy { findViewById<TextView>(R.id.tv_currency_name) }
        val date by lazy { findViewById<TextView>(R.id.tv_date) }
        val withdrawPriceTitle by lazy { findViewById<TextView>(R.id.tv_withdraw_price_title) }
        val withdrawPrice by lazy { findViewById<TextView>(R.id.tv_withdraw_price) }
        val quantityTitle by lazy { findViewById<TextView>(R.id.tv_quantity_title) }
        val quantity by lazy { findViewById<TextView>(R.id.tv_quantity) }
        val onlyReduceTitle by lazy { findViewById<TextView>(R.id.tv_only_reduce_title) }
        val onlyReduce by lazy { findViewById<TextView>(R.id.tv_only_reduce) }
        override fun bind(position: Int) {
            val item = getItem(position)
            // Base currency for the quantity title: "BTC/USDT" becomes "BTC", and a name without
            // "/" is kept whole.
            val symbolName = item.symbolName?.substringBefore("/")
            // Only the exact string "buy" shows long in the theme color; every other value, null
            // included, shows short in red.
            if ("buy" == item.direction) {
                tradeType?.text = getString(R.string.buy_long)
                tradeType?.setTextColor(getColor(R.color.common_theme_color))
            } else {
                tradeType?.text = getString(R.string.buy_short)
                tradeType?.setTextColor(getColor(R.color.common_red_color_ff4757))
            }
            currencyName?.text = item.symbolName
            date?.text = DisplayFormatter.format(item.placeTime)
            // Market orders show the market label in the price row, and the only-reduce row shows
            // item.price as the trade price.
            if ("market" == item.priceType) {
                withdrawPriceTitle?.text = getString(R.string.entrust_price) + "(USDT)"
                withdrawPrice?.text = getString(R.string.market)
                onlyReduceTitle?.text = getString(R.string.trade_price) + "(USDT)"
                onlyReduce?.text = item.price
                onlyReduce?.setTextColor(getColor(R.color.common_theme_color))
            } else {
                withdrawPriceTitle?.text = getString(R.string.touch_price) + "(USDT)"
                withdrawPrice?.text = item.price
                onlyReduceTitle?.text = getString(R.string.entrust_type_text)
                // Any offset other than "open", null included, is shown as closing a position in
                // red.
                if ("open" != item.offset) {
                    onlyReduce?.text = getString(R.string.close_position_text)
                    onlyReduce?.setTextColor(getColor(R.color.common_red_color_ff4757))
                } else {
                    onlyReduce?.text = getString(R.string.open)
                    onlyReduce?.setTextColor(getColor(R.color.common_theme_color))
                }
            }
            quantityTitle?.text = getString(R.string.entrust_quantity) + "(" +symbolName + ")"
            quantity?.text = item.amount
        }

    }
}
