/*
 * Lists currencies, each with a name, a description and a round logo. Glide loads the logo from
 * the cached API base URL joined to the item's icon path. URLs ending in .svg are decoded as
 * PictureDrawable with SvgSoftwareLayerSetter as listener. Other URLs load through the default
 * pipeline, and both requests share the same crop transformation.
 */
package com.cyvilio.app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.PictureDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import base.BaseListAdapter
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.cyvilio.app.http.api.MiningListApi
import com.cyvilio.app.http.glide.GlideApp
import com.cyvilio.app.http.glide.SvgSoftwareLayerSetter
import com.cyvilio.app.other.AppCache
import com.kes.exe.mooex.R

class CurrencyInfoAdapter(context: Context) : BaseListAdapter<MiningListApi.Currency>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyInfoViewHolder {
        return CurrencyInfoViewHolder()
    }

    inner class CurrencyInfoViewHolder : BaseListAdapter<MiningListApi.Currency>.BaseViewHolder(R.layout.item_currency_simple_info) {

        private val logoView: ImageView? by lazy { findViewById<ImageView>(R.id.iv_currency_logo) }

        private val nameView: TextView? by lazy { findViewById<TextView>(R.id.tv_currency_name) }
        private val subNameView: TextView? by lazy { findViewById<TextView>(R.id.tv_currency_sub_name) }

        @SuppressLint("SuspiciousIndentation")
        override fun bind(position: Int) {
            val item = getItem(position)

            nameView?.run {
                text = item.currency
            }
            subNameView?.run {
                text = item.desc
            }

            // No separator is inserted, so the icon value is appended directly to whatever
            // getMoApiBaseUrl returns.
            val logoUrl = AppCache.getMoApiBaseUrl() + item.icon
            logoView?.run {
                // SVG icons are decoded into a PictureDrawable
                (if (logoUrl.endsWith(".svg")) {
                    // The test is case-sensitive and looks at the end of the full URL. So ".SVG",
                    // or a query string after ".svg", takes the non-SVG path.
                    GlideApp.withContext(this@CurrencyInfoAdapter.context).`as`(PictureDrawable::class.java).listener(SvgSoftwareLayerSetter()).load(logoUrl)
                } else {
                    GlideApp.withContext(this@CurrencyInfoAdapter.context).load(logoUrl)
                }).optionalTransform(MultiTransformation(CenterCrop(), CircleCrop())).into(this)
            }
        }

    }
}
