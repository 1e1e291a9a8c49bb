/*
 * Fills a grid of currency quote cells from HomeDataApi.BitData items. Each bind reads the item at
 * the position and writes its label, price and approximate value. A single color, chosen from the
 * sign of the change rate, is shared by the highlighted part of the label and by the price.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.cyvilio.app.http.api.HomeDataApi
import com.kes.exe.mooex.R
import format.DecimalFormatter
import util.SpanHelper
import base.BaseListAdapter

class CurrencyQuotesAdapter(context: Context) : BaseListAdapter<HomeDataApi.BitData>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyQuoteHolder = CurrencyQuoteHolder()

    /**
     * 币种行情
     */
    inner class CurrencyQuoteHolder : BaseViewHolder(R.layout.item_currency_quotes_grid) {
        val label by lazy { findViewById<TextView>(R.id.tv_currency_label) }
        val price by lazy { findViewById<TextView>(R.id.tv_currency_price) }
        val percentage by lazy { findViewById<TextView>(R.id.tv_currency_percentage) }
        override fun bind(position: Int) {
            val item = getItem(position)
            // For symbolName "BTC" and changeRate 1.5 this gives "BTC 1.5%", so changeText below
            // is " 1.5%".
            val labelText = item.symbolName + " " + item.changeRate + "%"
            // Part after the currency label, shown in the change color
            val changeText = item.symbolName?.let { labelText.substringAfter(it) }
            ResourcesCompat.getColor(context.resources, R.color.common_color_333333,null)
            // A null change rate counts as 0.0, so only a strictly negative rate turns red, and
            // zero or rising rates use the theme color.
            val defaultColor = ResourcesCompat.getColor(
                context.resources,
                if ((item.changeRate ?: 0.0) < 0.0) R.color.common_red_color_ff4757 else R.color.common_theme_color,null)
            label?.text =
                SpanHelper.highlight(labelText, changeText.toString(), defaultColor, 0.8f)

            price?.apply {
                // The price is shown as its raw toString here, while the line below formats it to
                // 2 digits.
                text = item.price.toString()
                setTextColor(defaultColor)
            }
            percentage?.text =
                "≈$" + item.price?.let { DecimalFormatter.format(it, 2) }
        }
    }
}
