/*
 * Fills item_quotes_vol_list rows from the same HomeDataApi.BitData items and view ids as the
 * change-rate list, but the badge slot shows formatted volume instead of the change rate. The
 * adapter ignores parent and viewType and always creates a VolViewHolder. bind turns the position
 * into an item through getItem and writes the icon, pair label, prices and volume. A field is
 * skipped when its view is null.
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

class QuotesVolAdapter(context: Context) : BaseListAdapter<HomeDataApi.BitData>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VolViewHolder {
        return VolViewHolder()
    }

    /**
     * Views are looked up lazily on first access and then cached for as long as this holder is
     * reused.
     */
    inner class VolViewHolder : BaseViewHolder(R.layout.item_quotes_vol_list) {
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
                // The icon is center-cropped and then masked into a circle, in that order.
                GlideApp.withContext(context)
                    .load(url).transform(
                        MultiTransformation(CenterCrop(), CircleCrop())
                    )
                    .into(it)
            }

            val currencyPair = item.symbolName
            val firstValue = currencyPair?.substringBefore("/") // Extract the first part before "/"
            val secondValue = currencyPair?.substringAfter("/") // Extract the second part after "/"
            // For "ETH/USDT" this yields "ETH\n/ETH"-style splitting into "ETH\n/USDT", with the
            // quote on the second line.
            val combinedCurrencyPair = "${firstValue}\n/${secondValue}"
            currencyLabel?.text =  SpanHelper.highlight(
                combinedCurrencyPair,
                firstValue.toString(),
                ResourcesCompat.getColor(context.resources, R.color.common_color_333333, null),
                1.2f)

            currencyPrice?.text = item.price.toString()

            // The badge repeats the volume text from the volume label, built with the badge view's
            // own context; a null volume clears it.
            currencyPercentage?.text = item.volume?.let {
                DecimalFormatter.formatVolume(it,
                    item.volume!!,currencyPercentage!!.context)

            }

            // The background is fixed and reapplied on every bind, so every badge looks the same
            // whatever the price trend.
            currencyPercentage?.setBackgroundResource(R.drawable.common_shape_theme_bg)

            // The text is "$" followed by the price formatted with 2 passed as the digit count.
            currencyPriceGs?.text = "$"+item.price?.let {
                DecimalFormatter.format(it, 2)
            }

            // A null volume sets the text to null, which clears the label; otherwise the volume
            // goes to formatVolume with the holder's context.
            currencyLabelVol?.text = item.volume?.let { DecimalFormatter.formatVolume(it, item.volume!!, context) }

        }
    }

}
