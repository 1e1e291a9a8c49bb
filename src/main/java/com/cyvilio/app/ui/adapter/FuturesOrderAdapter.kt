/*
 * Binds futures order records into item_currency_order rows. bind copies the record's display
 * texts and colours the direction and the profit by sign. It then fills the date line: orders with
 * a nonzero or missing status show a sell time. Open orders show a live countdown from startTime
 * and the seconds in futuresTypeText, or the computed end time once that has passed.
 * formatDuration turns the countdown seconds into hour, minute and second text.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import base.BaseListAdapter
import com.cyvilio.app.http.api.FuturesOrderListApi
import com.kes.exe.mooex.R
import util.DisplayFormatter

class FuturesOrderAdapter(context: Context) : BaseListAdapter<FuturesOrderListApi.Bean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FuturesOrderViewHolder()

    inner class FuturesOrderViewHolder : BaseViewHolder(R.layout.item_currency_order) {
        // All views are found once, when the holder is built, and reused for every row it is bound
        // to. A missing id leaves the field null and its update is skipped.
        private val currencyNameView: TextView? = findViewById(R.id.tv_currency_name)
        private val currencyIdView: TextView? = findViewById(R.id.tv_currency_id)
        private val directionView: TextView? = findViewById(R.id.tv_direction)
        private val currencyCountView: TextView? = findViewById(R.id.tv_currency_count)
        private val bidPriceView: TextView? = findViewById(R.id.tv_bid_price)
        private val orderPriceView: TextView? = findViewById(R.id.tv_order_price)
        private val deliveryTimeView: TextView? = findViewById(R.id.tv_delivery_time)
        private val profitAndLossView: TextView? = findViewById(R.id.tv_profit_and_loss)
        private val dateView: TextView? = findViewById(R.id.tv_date)

        override fun bind(position: Int) {
            val itemData = getItem(position)
            itemData?.let {
                currencyNameView?.text = it.symbolName
                currencyIdView?.text = it.orderNO
                currencyCountView?.text = "${it.amountText} U"
                bidPriceView?.text = it.startPriceText
                orderPriceView?.text = it.stopPriceText
                deliveryTimeView?.text = "${it.futuresTypeText}${this@FuturesOrderAdapter.getString(R.string.common_second)}"
                profitAndLossView?.text = it.winAmountText
                // Any type other than exactly "buy", including null, is shown as sell in the red
                // colour.
                if ("buy" == it.type) {
                    directionView?.text = this@FuturesOrderAdapter.getString(R.string.buy)
                    directionView?.setTextColor(ResourcesCompat.getColor(this@FuturesOrderAdapter.getResources(), R.color.common_theme_color ,null))
                } else {
                    directionView?.text = this@FuturesOrderAdapter.getString(R.string.sell)
                    directionView?.setTextColor(ResourcesCompat.getColor(this@FuturesOrderAdapter.getResources(), R.color.common_red_color_ff4757 ,null))
                }
                val winAmountText = it.winAmountText
                val winAmount = winAmountText?.toDouble()
                if ((winAmount ?: 0.0) < 0) {
                    profitAndLossView?.setTextColor(ResourcesCompat.getColor(this@FuturesOrderAdapter.getResources(), R.color.common_red_color_ff4757 ,null))
                } else {
                    profitAndLossView?.setTextColor(ResourcesCompat.getColor(this@FuturesOrderAdapter.getResources(), R.color.common_theme_color ,null))
                }
                val status = it.status
                // Status 0 is the only case treated as still running.
                if (status == null || status != 0) {
                    dateView?.text = "${this@FuturesOrderAdapter.getString(R.string.sell_time)} ${DisplayFormatter.format(it.stopTime)}"
                    dateView?.setTextColor(ResourcesCompat.getColor(this@FuturesOrderAdapter.getResources(), R.color.common_color_666666 ,null))
                    dateView?.textSize = 14f
                } else {
                    val currentTimeMillis = System.currentTimeMillis()
                    val futuresTypeText = it.futuresTypeText
                    // startTime is compared with the clock in seconds. Example: futuresTypeText
                    // "60", startTime 1000 and a clock of 1030000 ms give 60 - (1030 - 1000) = 30
                    // seconds left. With no duration text, the value is just the elapsed seconds.
                    val downTime = if (futuresTypeText != null) {
                        futuresTypeText.toLong() - (currentTimeMillis / 1000 - it.startTime)
                    } else {
                        currentTimeMillis / 1000 - it.startTime
                    };

                    // A negative value means the duration has run out while status is still 0. In
                    // that case the end time, startTime plus the duration, is shown instead of a
                    // countdown.
                    if (downTime >= 0) {
                        dateView?.text = "${this@FuturesOrderAdapter.getString(R.string.count_down)} ${formatDuration(downTime)}"
                        dateView?.setTextColor(ResourcesCompat.getColor(this@FuturesOrderAdapter.getResources(), R.color.common_red_color_ff4757 ,null))
                        dateView?.textSize = 16f
                    } else {
                        dateView?.text = "${this@FuturesOrderAdapter.getString(R.string.sell_time)} ${it.futuresTypeText?.toInt()?.let { seconds -> DisplayFormatter.format(it.startTime + seconds) }}"
                        dateView?.setTextColor(ResourcesCompat.getColor(this@FuturesOrderAdapter.getResources(), R.color.common_color_666666 ,null))
                        dateView?.textSize = 14f
                    }
                }
            }
        }

        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, each number followed by its
        // unit string. The sign is dropped before splitting.
        private fun formatDuration(downTime: Long): String {
            var text = ""
            var long = if (downTime < 0) {
                -downTime.toInt()
            } else {
                downTime.toInt()
            }
            val hour = long / 3600
            long %= 3600
            val minute = long / 60
            long %= 60
            val second = long
            if (hour > 0) {
                text += "$hour${this@FuturesOrderAdapter.getString(R.string.common_hour)}"
            }
            // Minutes are kept at zero when hours are shown, so 3605 becomes 1, 0 and 5. Below an
            // hour, zero minutes are left out.
            if (minute > 0 || minute == 0 && hour > 0) {
                text += "$minute${this@FuturesOrderAdapter.getString(R.string.common_minute)}"
            }
            // Seconds are always appended, so 0 yields a bare 0 with the second unit.
            text += "$second${this@FuturesOrderAdapter.getString(R.string.common_second)}"
            return text
        }
    }
}
