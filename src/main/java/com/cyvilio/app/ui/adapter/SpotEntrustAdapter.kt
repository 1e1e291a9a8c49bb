/*
 * Lists open spot orders from SpotCurOrderApi.Bean, with one SpotEntrustHolder per row. bind reads
 * the bean once and colours the trade type by whether its text names a buy. It builds the price
 * and quantity headings from string resources with a currency in brackets. Views are found lazily
 * on first bind and reused when the row is recycled.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import base.BaseListAdapter
import com.cyvilio.app.http.api.SpotCurOrderApi
import util.DisplayFormatter
import com.kes.exe.mooex.R

class SpotEntrustAdapter(context: Context) : BaseListAdapter<SpotCurOrderApi.Bean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpotEntrustHolder = SpotEntrustHolder()

    inner class SpotEntrustHolder :
        BaseListAdapter<SpotCurOrderApi.Bean>.BaseViewHolder(R.layout.item_spot_entrust) {
        private val tradeTypeView: TextView? by lazy {
            findViewById(R.id.tv_trade_type)
        }
        private val currencyNameView: TextView? by lazy {
            findViewById(R.id.tv_currency_name)
        }
        private val withdrawPriceTitleView: TextView? by lazy {
            findViewById(R.id.tv_withdraw_price_title)
        }
        private val amountTitleView: TextView? by lazy {
            findViewById(R.id.tv_amount_title)
        }
        private val dateView: TextView? by lazy {
            findViewById(R.id.tv_date)
        }
        private val withdrawPriceView: TextView? by lazy {
            findViewById(R.id.tv_withdraw_price)
        }
        private val amountView: TextView? by lazy {
            findViewById(R.id.tv_amount)
        }

        override fun bind(position: Int) {
            val item = getItem(position)
            val context = context
            // The base currency is the text before the first slash, so BTC/USDT gives BTC, and a
            // symbol without a slash is kept whole.
            val currencyName = item.symbolName?.substringBefore("/")
            tradeTypeView?.text = item.typeText
            // Buy orders use the theme colour, all others red
            val buy = item.typeText?.contains(context.getString(R.string.buy)) == true
            tradeTypeView?.setTextColor(
                this@SpotEntrustAdapter.getColor(
                    when {
                        buy -> R.color.common_theme_color
                        else -> R.color.common_red_color_ff4757
                    }
                )
            )
            currencyNameView?.text = item.symbolName
            // The price heading always carries USDT, whatever the pair's quote side is.
            withdrawPriceTitleView?.text = "${context.getString(R.string.price_hint)}(USDT)"
            withdrawPriceView?.text = item.price.toString()
            // The quantity heading uses the base currency worked out above.
            amountTitleView?.text = "${context.getString(R.string.entrust_quantity)}($currencyName)"
            amountView?.text = item.amount.toString()
            dateView?.text = DisplayFormatter.format(item.placeTime)
        }

    }
}
