/*
 * Turns each HomeDataApi.BitData item into one item_quotes_change_list row showing a round icon, a
 * two-line pair label, the raw price, a dollar price, a volume text and a coloured change-rate
 * badge. The adapter only creates holders. Each holder's bind gets a position, turns it into the
 * item through getItem and writes every field. Views are looked up once per holder and reused when
 * the row is rebound.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import base.BaseListAdapter
import com.cyvilio.app.http.api.HomeDataApi
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.cyvilio.app.http.glide.GlideApp
import com.cyvilio.app.other.AppCache
import com.kes.exe.mooex.R
import format.DecimalFormatter
import util.SpanHelper
import java.math.BigDecimal
import java.math.RoundingMode

class CurrencyListAdapter(context: Context) : BaseListAdapter<HomeDataApi.BitData>(context) {

    /**
     * parent and viewType are ignored, so every row uses the same holder class and layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeViewHolder {
        return ChangeViewHolder()
    }

    inner class ChangeViewHolder : BaseViewHolder(R.layout.item_quotes_change_list) {
        /**
         * Each view is found on first access and then cached for the holder's lifetime; when one
         * is null, the safe calls in bind skip that field.
         */
        val currencyLabel by lazy { findViewById<TextView>(R.id.tv_currency_label) }
        val currencyLabelVol by lazy { findViewById<TextView>(R.id.tv_currency_label_vol) }
        val currencyPrice by lazy { findViewById<TextView>(R.id.tv_currency_price) }
        val currencyPriceGs by lazy { findViewById<TextView>(R.id.tv_currency_price_gs) }
        val currencyPercentage by lazy { findViewById<TextView>(R.id.tv_currency_percentage) }
        val iconView by lazy { findViewById<AppCompatImageView>(R.id.iv_currency_icon) }

        override fun bind(position: Int) {
            val item = getItem(position)
            val url = "${AppCache.getMoApiBaseUrl()}${item.getIconPath()}" // Build the final URL by appending the IconPath to the base URL

            iconView?.let {
                // Center crop runs before circle crop, so the icon fills the square first and is
                // then masked round.
                GlideApp.withContext(context)
                    .load(url).transform(MultiTransformation(CenterCrop(), CircleCrop()))
                    .into(it)
            }

            val currencyPair = item.symbolName
            val firstValue = currencyPair?.substringBefore("/") // Extract the first part before "/"
            val secondValue = currencyPair?.substringAfter("/") // Extract the second part after "/"
            // For "BTC/USDT" this gives "BTC\n/USDT": the base on the first line and the quote,
            // with its slash, on the second.
            val combinedCurrencyPair = "${firstValue}\n/${secondValue}"

            // The base part is passed as the highlight target, along with a colour resource and
            // 1.2f.
            currencyLabel?.text =  SpanHelper.highlight(
                combinedCurrencyPair,
                firstValue.toString(),
                ResourcesCompat.getColor(context.resources, R.color.common_color_333333, null),
                1.2f)

            currencyPrice?.text = item.price.toString()

            currencyPercentage?.let { percentageView ->
                val percentageValue = item.changeRate?.let {
                    BigDecimal(it.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()
                } ?: 0.0
                percentageView.text = "${percentageValue}%" // Format the final text with the appended % sign
                // Both branches set a drawable, so a recycled row never keeps the previous item's
                // colour.
                val backgroundResId = if (percentageValue!! < 0) {
                    R.drawable.common_shape_red_bg // Color for negative percentage
                } else {
                    R.drawable.common_shape_theme_bg // Color for positive or zero percentage
                }
                percentageView.setBackgroundResource(backgroundResId)
            }

            currencyPriceGs?.text = "$"+item.price?.let {
                // The text is "$" followed by the price formatted with 2 passed as the digit
                // count.
                DecimalFormatter.format(it, 2)
            }

            // A null volume sets the text to null, which clears the field; otherwise the volume
            // goes to formatVolume twice, with the holder's context.
            currencyLabelVol?.text = item.volume?.let { DecimalFormatter.formatVolume(it, item.volume!!, context) }

        }
    }

}
