/*
 * Fills each row of a list of spot trade records with the record's fields. Each row holder looks
 * up its text views once and `bind` then copies the record at the given position into them. The
 * record's type string sets the direction colour and the price and quantity titles, and whether
 * the price shows as market. The numeric status picks the status colour.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import base.BaseListAdapter
import com.cyvilio.app.http.api.SpotPositionListApi
import com.kes.exe.mooex.R
import util.DisplayFormatter

class SpotPositionAdapter(context: Context) : BaseListAdapter<SpotPositionListApi.Bean>(context) {

    /**
     * A new holder is made on each call, and `viewType` is not used, so every row uses the same
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpotPositionAdapter.PositionViewHolder {
        return PositionViewHolder()
    }

    /**
     * Marked `inner`, so it can use members of the enclosing adapter.
     */
    inner class PositionViewHolder : BaseViewHolder(R.layout.item_spot_position) {

        /**
         * Each view is found on first access and then kept for the holder's lifetime. Every use
         * below goes through `?.`, so a view that is not found is just skipped.
         */
        val direction by lazy { findViewById<TextView>(R.id.tv_position_direction) }
        val name by lazy { findViewById<TextView>(R.id.tv_position_name) }
        val date by lazy { findViewById<TextView>(R.id.tv_position_date) }
        val newestPriceTitle by lazy { findViewById<TextView>(R.id.tv_position_newest_price_title) }
        val newestPrice by lazy { findViewById<TextView>(R.id.tv_position_newest_price) }
        val quantityTitle by lazy { findViewById<TextView>(R.id.tv_position_quantity_title) }
        val quantity by lazy { findViewById<TextView>(R.id.tv_position_quantity) }
        val turnoverTitle by lazy { findViewById<TextView>(R.id.tv_position_turnover_title) }
        val turnover by lazy { findViewById<TextView>(R.id.tv_position_turnover) }
        val avgPriceTitle by lazy { findViewById<TextView>(R.id.tv_position_avg_price_title) }
        val avgPrice by lazy { findViewById<TextView>(R.id.tv_position_avg_price) }
        val handlingFeeTitle by lazy { findViewById<TextView>(R.id.tv_position_handling_fee_title) }
        val handlingFee by lazy { findViewById<TextView>(R.id.tv_position_handling_fee) }
        val status by lazy { findViewById<TextView>(R.id.tv_position_status) }

        override fun bind(position: Int) {
            val item = getItem(position)

            // With "ABC/USDT" this gives "ABC". A name without "/" is kept whole. A null
            // symbolName makes this null, and the quantity title then reads "(null)".
            val simpleName = item.symbolName?.substringBefore("/")

            direction?.text = item.direction
            // `contains` is case-sensitive, so "Buy" alone would not match. A null type falls to
            // the else branch. Both branches set the colour and the titles, so a reused row never
            // keeps the previous record's values.
            if (item.type?.contains("buy") == true) {
                direction?.setTextColor(getColor(R.color.common_theme_color))
                newestPriceTitle?.text = getString(R.string.entrust_price) + "(USDT)"
                quantityTitle?.text = getString(R.string.entrust_quantity) + "(${simpleName})"
            } else {
                direction?.setTextColor(getColor(R.color.common_red_color_ff4757))
                newestPriceTitle?.text = getString(R.string.trade_price) + "(USDT)"
                quantityTitle?.text = getString(R.string.tr_amount) + "(${simpleName})"
            }
            //是否是市价委托
            if (item.type?.contains("Market") == true) {
                newestPrice?.text = getString(R.string.market)
            } else {
                // For non-market records the same `price` also fills the average price field
                // below.
                newestPrice?.text = item.price
            }
            // The leading space is part of the shown text.
            name?.text = " ${item.symbolName}"
            date?.text = DisplayFormatter.format(item.finishedTime)
            quantity?.text = item.amount
            turnoverTitle?.text = getString(R.string.trade_total_price) + "(USDT)"
            turnover?.text = item.cashAmount
            avgPriceTitle?.text = getString(R.string.trade_price) + "(USDT)"
            avgPrice?.text = item.price
            handlingFeeTitle?.text = getString(R.string.position_handling_fee_text) + "(USDT)"
            handlingFee?.text = item.fee
            status?.text = item.statusText
            // Only status 1 gets the theme colour; every other value, including null, shows red.
            if (item.status == 1) {
                status?.setTextColor(getColor(R.color.common_theme_color))
            } else {
                status?.setTextColor(getColor(R.color.common_red_color_ff4757))
            }
        }
    }
}
