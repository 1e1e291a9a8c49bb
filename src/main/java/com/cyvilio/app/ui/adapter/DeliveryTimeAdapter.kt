/*
 * Lists futures delivery options, each row showing a duration in seconds and a rate as a
 * percentage. bind copies the item's isSelected flag onto both TextViews so the layout can style
 * the chosen row, then writes the two texts.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.cyvilio.app.http.api.FutureBeforePlaceApi.FuturesType
import com.kes.exe.mooex.R
import util.SpanHelper.highlight
import base.BaseListAdapter

/**
 * desc   : 交割时间适配器
 */
class DeliveryTimeAdapter(context: Context) : BaseListAdapter<FuturesType>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryTimeViewHolder {
        return DeliveryTimeViewHolder()
    }

    inner class DeliveryTimeViewHolder : BaseViewHolder(R.layout.item_delivery_time) {

        private val deliveryTime: TextView? by lazy { findViewById<TextView>(R.id.tv_delivery_time) }
        private val income: TextView? by lazy { findViewById<TextView>(R.id.tv_income) }

        override fun bind(position: Int) {
            val item = getItem(position)
            deliveryTime?.isSelected = item.isSelected
            income?.isSelected = item.isSelected

            val secondText = "${item.second} ${getString(R.string.common_unit_second)}"
            // For second = 60, the text is "60 " plus the unit string, and highlight targets the
            // "60" part with a size factor of 1.4.
            deliveryTime?.text = secondText.highlight("${item.second}", null, 1.4f, 1)

            income?.text = "${item.rate}%"
        }
    }
}
