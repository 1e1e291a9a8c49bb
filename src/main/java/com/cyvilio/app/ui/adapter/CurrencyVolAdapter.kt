/*
 * Binds HomeDataApi.BitData market entries to rows that show the symbol, price, a two-decimal
 * price, change rate and volume. Every view type gets the same holder. bind reads the item at the
 * position and fills each lazily found TextView, skipping any view that is null.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.cyvilio.app.http.api.HomeDataApi
import com.kes.exe.mooex.R
import format.DecimalFormatter.formatChange
import format.DecimalFormatter
import util.SpanHelper.highlight
import base.BaseListAdapter

class CurrencyVolAdapter(context: Context) : BaseListAdapter<HomeDataApi.BitData>(context) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CurrencyVolViewHolder = CurrencyVolViewHolder()

    inner class CurrencyVolViewHolder : BaseViewHolder(R.layout.item_currency_vol_list) {

        private val label by lazy { findViewById<TextView>(R.id.tv_currency_label) }
        private val labelVol by lazy { findViewById<TextView>(R.id.tv_currency_label_vol) }
        private val price by lazy { findViewById<TextView>(R.id.tv_currency_price) }
        private val priceGs by lazy { findViewById<TextView>(R.id.tv_currency_price_gs) }
        private val percentage by lazy { findViewById<TextView>(R.id.tv_currency_percentage) }
        override fun bind(position: Int) {

            val beanData = getItem(position)

            // For a symbol such as "BTC/USDT" this yields "USDT", which is the part highlighted
            // below; with no slash, substringAfterLast returns the whole symbol, and a null symbol
            // leaves the label text null.
            val symbol = beanData.symbol?.substringAfterLast("/")

            label?.text = beanData.symbol?.highlight("$symbol", ResourcesCompat.getColor(context.resources, R.color.common_color_333333, null), 1.4f)

            price?.text = "${beanData.price}"

            percentage?.let {
                it.text = beanData.changeRate?.formatChange(beanData.changeRate, it.context)
                it.setBackgroundResource(R.drawable.common_shape_theme_bg)
            }

            // The first "$" is a literal sign placed before the price formatted by
            // DecimalFormatter to 2 decimals.
            priceGs?.text = "$${beanData.price?.let { DecimalFormatter.format(it, 2) }}"

            // The volume with its unit, as in the change list.
            labelVol?.text = beanData.volume?.let { DecimalFormatter.formatVolume(it, it, context) }


        }
    }
}
