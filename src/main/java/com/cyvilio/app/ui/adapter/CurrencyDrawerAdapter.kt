/*
 * Renders trading pairs for a drawer list. Each row highlights the part of the symbol after the
 * last slash and shows the price. It also shows the change rate rounded to two decimals, turning
 * the price colour and the rate badge red when the rate is negative. Row selection mirrors the
 * item's own isSelected flag.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import base.BaseListAdapter
import com.cyvilio.app.http.api.HomeDataApi
import com.kes.exe.mooex.R
import util.SpanHelper.highlight
import java.math.BigDecimal
import java.math.RoundingMode

class CurrencyDrawerAdapter(context: Context) : BaseListAdapter<HomeDataApi.BitData>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyDrawerViewHolder {
        return CurrencyDrawerViewHolder()
    }

    inner class CurrencyDrawerViewHolder : BaseListAdapter<HomeDataApi.BitData>.BaseViewHolder(R.layout.item_currency_drawer_list) {
        private val priceView by lazy { findViewById<TextView>(R.id.tv_currency_price) }
        private val percentageView by lazy { findViewById<TextView>(R.id.tv_currency_percentage) }
        private val labelView: TextView? by lazy { findViewById<TextView>(R.id.tv_currency_label) }

        override fun bind(position: Int) {
            val item = getItem(position)

            // Copying isSelected onto the row view lets state-based drawables in the layout
            // reflect the selection.
            itemView.isSelected = item.isSelected

            // For "BTC/USDT" this gives "USDT". A symbol with no slash gives the whole symbol
            // back.
            val currencyKey = item.symbol?.substringAfterLast("/")

            // If symbol is null the label text becomes null, because highlight is then never
            // called.
            labelView?.text = item.symbol?.highlight(
                "$currencyKey",
                ResourcesCompat.getColor(context.resources, R.color.common_color_333333, null),
                1.4F
            )

            priceView?.run {
                text = item.price.toString()
                setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        if ((item.changeRate ?: 0.0) < 0) R.color.common_red_color_ff4757 else R.color.common_theme_color,
                        null
                    )
                )
            }

            percentageView?.run {
                // Building the BigDecimal from the Double's string keeps its shortest decimal
                // form. So 1.005 rounds HALF_UP to 1.01 rather than the 1.00 its binary value
                // would give, and -2.346 becomes -2.35.
                val percentageNumber: Double? = item.changeRate?.toString()?.let {
                    BigDecimal(it).setScale(2, RoundingMode.HALF_UP)?.toDouble()
                }
                text = "${percentageNumber}%"
                // Zero and positive rates get the theme background, and only negative ones get the
                // red one.
                setBackgroundResource(if (percentageNumber!! < 0) R.drawable.common_shape_red_bg else R.drawable.common_shape_theme_bg)
            }
        }

    }
}
