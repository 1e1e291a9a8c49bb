/*
 * Fills recharge-history rows from RechargeListApi.Bean with the currency as title, a formatted
 * creation date, the arrived and requested amounts, the exchange rate and a status label. Each
 * RechargeRecordHolder finds its views once, at construction, and bind then copies one bean's
 * fields into them. The status label's fill is recoloured on every bind, so a recycled row never
 * keeps the previous status colour.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import base.BaseListAdapter
import com.cyvilio.app.http.api.RechargeListApi
import util.DisplayFormatter
import com.hjq.shape.view.ShapeTextView
import com.kes.exe.mooex.R

class RechargeRecordAdapter(context: Context) : BaseListAdapter<RechargeListApi.Bean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeRecordHolder = RechargeRecordHolder()

    inner class RechargeRecordHolder :
        BaseListAdapter<RechargeListApi.Bean>.BaseViewHolder(R.layout.item_recharge_record) {
        // These lookups run eagerly when the holder is built, and a view missing from the layout
        // stays null so its line in bind is skipped.
        private val titleView: TextView? = findViewById(R.id.tv_recharge_title)
        private val dateView: TextView? = findViewById(R.id.tv_recharge_date)
        private val incomeAmountView: TextView? = findViewById(R.id.tv_income_amount)
        private val rechargeAmountView: TextView? = findViewById(R.id.tv_recharge_amount)
        private val exchangeRateView: TextView? = findViewById(R.id.tv_recharge_exchange_rate)
        private val statusView: ShapeTextView? = findViewById(R.id.tv_recharge_status)
        override fun bind(position: Int) {
            val item = getItem(position)
            titleView?.text = item.currency
            // createTime is multiplied by 1000 before formatting, so a value of 60 reaches
            // formatDate as 60000.
            dateView?.text = DisplayFormatter.formatDate(item.createTime * 1000L)
            incomeAmountView?.text = item.arriveMoney.toString()
            rechargeAmountView?.text = item.money.toString()
            exchangeRateView?.text = item.exchangeRate
            statusView?.text = item.statusText
            statusView?.getShapeDrawableBuilder()?.run {
                // Inside run the receiver is the drawable builder, so the adapter's resources are
                // named explicitly.
                val resources = this@RechargeRecordAdapter.getResources()
                // Status 0 is grey, 1 uses the theme colour, any other status is red
                val color = when (item.status) {
                    0 -> R.color.common_color_999999
                    1 -> R.color.common_theme_color
                    else -> R.color.common_red_color_ff4757
                }
                // intoBackground comes after setSolidColor so that the chosen fill is written back
                // to the label's background.
                setSolidColor(ResourcesCompat.getColor(resources, color, null))
                intoBackground()
            }
        }

    }
}
