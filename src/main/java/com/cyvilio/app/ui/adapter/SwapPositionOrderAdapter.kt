/*
 * Binds historical swap order records to list rows. The adapter creates one holder type for every
 * row. Each holder's bind reads the record at its position and fills paired title and value text
 * views. It computes turnover from price and amount, and it colours the direction text by the
 * record's direction.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import base.BaseListAdapter
import com.cyvilio.app.http.api.SwapHistoryOrderApi
import com.kes.exe.mooex.R
import format.DecimalFormatter
import util.DisplayFormatter

/**
 *  合约历史委托适配器
 */
class SwapPositionOrderAdapter(context: Context) :
    BaseListAdapter<SwapHistoryOrderApi.Bean>(context) {
    /**
     * viewType is ignored, so every row uses the same holder and layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        return OrderViewHolder()
    }

    /**
     * Each view is looked up on first access and then reused by that holder, so a recycled holder
     * does not search the layout again.
     */
    inner class OrderViewHolder : BaseViewHolder(R.layout.item_swap_position_order) {
        val directionView by lazy { findViewById<TextView>(R.id.tv_position_direction) }
        val nameView by lazy { findViewById<TextView>(R.id.tv_position_name) }
        val dateView by lazy { findViewById<TextView>(R.id.tv_position_date) }
        val newestPriceTitleView by lazy { findViewById<TextView>(R.id.tv_position_newest_price_title) }
        val newestPriceView by lazy { findViewById<TextView>(R.id.tv_position_newest_price) }
        val turnoverTitleView by lazy { findViewById<TextView>(R.id.tv_position_turnover_title) }
        val turnoverView by lazy { findViewById<TextView>(R.id.tv_position_turnover) }
        val quantityTitleView by lazy { findViewById<TextView>(R.id.tv_position_quantity_title) }
        val quantityView by lazy { findViewById<TextView>(R.id.tv_position_quantity) }
        val handlingFeeTitleView by lazy { findViewById<TextView>(R.id.tv_position_handling_fee_title) }
        val handlingFeeView by lazy { findViewById<TextView>(R.id.tv_position_handling_fee) }
        val profitAndLossTitleView by lazy { findViewById<TextView>(R.id.tv_position_profit_and_loss_title) }
        val profitAndLossView by lazy { findViewById<TextView>(R.id.tv_position_profit_and_loss) }
        val statusView by lazy { findViewById<TextView>(R.id.tv_position_status) }

        override fun bind(position: Int) {
            val item = getItem(position) as SwapHistoryOrderApi.Bean
            // Takes the text after the last slash, so "BTC/USDT" gives "USDT". A name with no
            // slash gives the whole name.
            val currency = item.symbolName?.substringAfterLast("/")
            nameView?.text = item.symbolName
            dateView?.text = DisplayFormatter.format(item.finishedTime)

            // The price, turnover, fee and realized titles always carry a fixed "(USDT)" suffix.
            // Only the quantity title uses the currency from the symbol name.
            newestPriceTitleView?.text = getString(R.string.trade_price) + "(USDT)"
            newestPriceView?.text = item.price

            //数量(合约  BTC)
            quantityTitleView?.text = getString(R.string.entrust_quantity) + "(" + currency + ")"
            quantityView?.text = item.amount
            // The turnover value below is price × amount, formatted by DecimalFormatter with 4 as
            // its precision argument. For example, 40000 × 2.5 gives 100000. If either field is
            // null, the text is set to null.
            turnoverTitleView?.text = getString(R.string.trade_total_price) + "(USDT)"
            // 成交额 = 价格 × 数量
            turnoverView?.text =
                item.price?.toDouble()?.let { newestPrice ->
                    item.amount?.toDouble()?.times(newestPrice)?.let { DecimalFormatter.format(it, 4) }
                }

            handlingFeeTitleView?.text = getString(R.string.position_handling_fee_text) + "(USDT)"
            handlingFeeView?.text = item.fee
            profitAndLossTitleView?.text = getString(R.string.realized) + "(USDT)"
            profitAndLossView?.text = item.profit
            directionView?.text = item.directionText
            // Only the exact string "buy" gets the theme colour. Any other value, including null,
            // falls through to red.
            if (item.direction == "buy") {
                directionView?.setTextColor(
                    ResourcesCompat.getColor(
                        getResources(), R.color.common_theme_color, null
                    )
                )
            } else {
                directionView?.setTextColor(
                    ResourcesCompat.getColor(
                        getResources(), R.color.common_red_color_ff4757, null
                    )
                )
            }

            // The status text and colour are fixed and do not read anything from the record.
            statusView?.text = getString(R.string.finished)
            statusView?.setTextColor(
                ResourcesCompat.getColor(
                    getResources(), R.color.common_theme_color, null
                )
            )
        }
    }
}
