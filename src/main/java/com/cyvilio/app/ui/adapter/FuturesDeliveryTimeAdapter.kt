/*
 * Renders each futures delivery option as an item_order_delivery_time row. The holder reads the
 * item at its position and fills a time-and-rate label, whose selected state follows the item,
 * plus a minimum-amount hint.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import base.BaseListAdapter
import com.cyvilio.app.http.api.FutureBeforePlaceApi
import com.kes.exe.mooex.R
import util.SpanHelper

/**
 *    desc   : 期货交割时间适配器
 */
class FuturesDeliveryTimeAdapter(context: Context) : BaseListAdapter<FutureBeforePlaceApi.FuturesType>(context)  {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryTimeViewHolder {
        return DeliveryTimeViewHolder()
    }

    inner class DeliveryTimeViewHolder : BaseViewHolder(R.layout.item_order_delivery_time) {

        /**
         * Both views are looked up lazily on first use in bind. If the layout lacks the id the
         * view stays null and that line is skipped.
         */
        private val tvDeliveryTimeView: TextView? by lazy { findViewById(R.id.tv_delivery_time) }
        private val tvDeliveryCountView: TextView? by lazy { findViewById(R.id.tv_delivery_count) }

        override fun bind(position: Int) {
            val item = getItem(position)
            tvDeliveryTimeView?.isSelected = item.isSelected
            // With second 30 and rate 85, the label reads 30, then the second unit string, then
            // /85%.
            val futuresTypeText = "${item.second}${this@FuturesDeliveryTimeAdapter.getString(R.string.common_unit_second)}/${item.rate}%"
            // Only the seconds-plus-unit prefix is passed to SpanHelper.highlight as the part to
            // mark, with null and 1.1f as the other arguments.
            tvDeliveryTimeView?.text = SpanHelper.highlight(futuresTypeText, "${item.second}${this@FuturesDeliveryTimeAdapter.getString(R.string.common_unit_second)}", null, 1.1f)
            tvDeliveryCountView?.text = String.format(this@FuturesDeliveryTimeAdapter.getResources().getString(R.string.confirm_order_amount_hint_text), item.minAmount)
        }

    }
}
