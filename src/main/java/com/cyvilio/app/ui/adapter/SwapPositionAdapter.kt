/*
 * Renders each open swap position as a list row, filling labels and values from a
 * SwapPositionApi.Bean and working out unrealized profit against a last price cached in AppCache.
 * The adapter makes a PositionViewHolder for each row, and its bind reads the item at that
 * position, styles the row as long or short by direction, then writes titles and values. Every
 * view is nullable and reached with safe calls, so a view missing from the layout is skipped.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import base.BaseListAdapter
import com.cyvilio.app.http.api.SwapPositionApi
import com.cyvilio.app.other.AppCache
import com.hjq.shape.view.ShapeTextView
import com.kes.exe.mooex.R
import format.DecimalFormatter

class SwapPositionAdapter(context: Context) : BaseListAdapter<SwapPositionApi.Bean>(context) {

    /**
     * viewType is ignored, so every row uses the same holder and the item_swap_position layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PositionViewHolder {
        return PositionViewHolder()
    }

    inner class PositionViewHolder : BaseListAdapter<SwapPositionApi.Bean>.BaseViewHolder(R.layout.item_swap_position) {
        /**
         * Each lazy view is looked up on first access and then cached for the holder's life, so it
         * is reused across binds of recycled rows.
         */
        val tradeType: ShapeTextView? by lazy { findViewById(R.id.tv_trade_type) }
        val openPriceTitle: TextView? by lazy { findViewById(R.id.tv_open_price_title) }
        val unrealizedProfitTitle: TextView? by lazy { findViewById(R.id.tv_unrealized_profit_title) }
        val openPrice: TextView? by lazy { findViewById(R.id.tv_open_price) }
        val unrealizedProfit: TextView? by lazy { findViewById(R.id.tv_unrealized_profit) }
        val positionCountTitle: TextView? by lazy { findViewById(R.id.tv_position_count_title) }
        val positionCount: TextView? by lazy { findViewById(R.id.tv_position_count) }
        val currencyName: TextView? by lazy { findViewById(R.id.tv_currency_name) }
        val isolatedIndex: ShapeTextView? by lazy { findViewById(R.id.tv_isolated_index) }
        val earnestMoney: TextView? by lazy { findViewById(R.id.tv_earnest_money) }
        val earnestMoneyTitle: TextView? by lazy { findViewById(R.id.tv_earnest_money_title) }
        val markPrice: TextView? by lazy { findViewById(R.id.tv_mark_price) }
        val markPriceTitle: TextView? by lazy { findViewById(R.id.tv_mark_price_title) }
        val forceCloseTitle: TextView? by lazy { findViewById(R.id.tv_force_close_title) }
        val forceClose: TextView? by lazy { findViewById(R.id.tv_force_close) }

        override fun bind(position: Int) {
            val bean = getItem(position)
            val symbolName = bean.symbolName
            // Takes the text before the "/" as the size unit, e.g. "BTC/USDT" gives "BTC". A
            // name without "/" is used whole.
            val size = symbolName?.substringBefore("/")
            // bitData is null when symbolCode is null or AppCache finds no match; then the profit
            // and the mark price both stay null.
            val bitData = bean.symbolCode?.let { AppCache.findBitDataBySymbol(it) }

            // Unrealized profit: (last - open) * amount for long, (open - last) * amount for short
            val profit = if (bean.direction == "buy") {
                tradeType?.text = getString(R.string.buy) + "·" + bean.leverRate + "X"
                tradeType?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.common_theme_color, null))
                // The profit is null if amount, openPrice or the cached price is null. For
                // example, amount "2", open "100" and last 110 give (110 - 100) * 2 = 20.
                bean.amount?.toDouble()?.let {
                    bean.openPrice?.toDouble()?.let { open -> bitData?.price?.minus(open) }?.times(it)
                }
            } else {
                // Any direction other than exactly "buy", null included, takes this sell branch.
                tradeType?.text = getString(R.string.sell) + "·" + bean.leverRate + "X"
                tradeType?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.common_red_color_ff4757, null))
                // For a short, the same numbers give (100 - 110) * 2 = -20, which is later shown
                // in red.
                bean.amount?.toDouble()?.let {
                    bitData?.price?.let { lastPrice ->
                        bean.openPrice?.toDouble()?.minus(lastPrice)?.times(it)
                    }
                }
            }

            positionCountTitle?.text = getString(R.string.size) + "($size)"
            openPriceTitle?.text = getString(R.string.entry_price) + "(USDT)"
            unrealizedProfitTitle?.text = getString(R.string.unrealized) + "(USDT)"
            markPriceTitle?.text = getString(R.string.mark_price) + "(USDT)"
            earnestMoneyTitle?.text = getString(R.string.cost) + "(USDT)"
            forceCloseTitle?.text = getString(R.string.liquidation) + "(USDT)"
            positionCount?.text = bean.amount
            currencyName?.text = bean.symbolName
            isolatedIndex?.text = getString(R.string.isolated)
            // The badge's solid color is set and applied to its background again on every bind.
            isolatedIndex?.shapeDrawableBuilder?.let {
                it.setSolidColor(ResourcesCompat.getColor(getResources(), R.color.common_theme_color, null))
                it.intoBackground()
            }
            // Entry price, cost and liquidation price are shown as the raw strings from the bean,
            // unformatted.
            openPrice?.text = bean.openPrice
            earnestMoney?.text = bean.marginBalance
            forceClose?.text = bean.closePrice
            // Shows the Double's default string form, e.g. 110 appears as "110.0".
            markPrice?.text = bitData?.price?.toString()
            // A null profit shows no profit text, so a reused row keeps no earlier position's.
            unrealizedProfit?.text = null
            if (profit != null) {
                unrealizedProfit?.text = DecimalFormatter.format(profit, 2)
                // Zero counts as non-negative and takes the theme color. For example, -20 is red,
                // while 20 and 0 use the theme color.
                if (profit < 0) {
                    unrealizedProfit?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.common_red_color_ff4757, null))
                } else {
                    unrealizedProfit?.setTextColor(ResourcesCompat.getColor(getResources(), R.color.common_theme_color, null))
                }
            }
        }
    }
}
