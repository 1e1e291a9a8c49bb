/*
 * Shows withdrawal records with the currency, a formatted creation time, the amount, the status
 * text and an audit reason. The six views are looked up once, when the holder is built. bind fills
 * the texts, hides the remark pair, then colours the status background by status code. The remark
 * is shown again only for codes other than 0 and 1.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.cyvilio.app.http.api.WithdrawListApi.Bean
import com.hjq.shape.view.ShapeTextView
import com.kes.exe.mooex.R
import util.DisplayFormatter
import base.BaseListAdapter

class WithdrawListAdapter(context: Context) : BaseListAdapter<Bean>(context) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WithdrawViewHolder = WithdrawViewHolder()

    inner class WithdrawViewHolder : BaseViewHolder(R.layout.item_withdraw_record) {

        // These lookups run eagerly at construction rather than lazily; a view that is not found
        // stays null, and its updates are skipped.
        private val title: TextView? = findViewById(R.id.tv_withdraw_title)
        private val date: TextView? = findViewById(R.id.tv_withdraw_date)
        private val count: TextView? = findViewById(R.id.tv_withdraw_count)
        private val status: ShapeTextView? = findViewById(R.id.tv_withdraw_status)

        private val remarkTitle: TextView? = findViewById(R.id.tv_withdraw_remark_title)
        private val remarkContent: TextView? = findViewById(R.id.tv_withdraw_remark_content)

        override fun bind(position: Int) {

            val beanData = getItem(position)

            title?.text = "${beanData.currency}"

            date?.text = DisplayFormatter.format(beanData.createTime)

            count?.text = "${beanData.amount}"

            status?.text = beanData.statusText

            remarkContent?.text = beanData.auditReason

            // The remark views are reset on every bind, so a holder that last showed a remark
            // hides it unless the else branch below makes it visible again.
            remarkTitle?.visibility = View.GONE
            remarkContent?.visibility = View.GONE

            // tint the status background by the record's state
            if (beanData.status == 0) {
                status?.shapeDrawableBuilder?.apply {
                    setSolidColor(ResourcesCompat.getColor(getResources(), R.color.common_color_999999, null))
                    intoBackground()
                }
            } else if (beanData.status == 1) {
                status?.shapeDrawableBuilder?.apply {
                    setSolidColor(ResourcesCompat.getColor(getResources(), R.color.common_theme_color, null))
                    intoBackground()
                }
            } else {
                // Any status other than 0 or 1, including codes with no defined meaning, shows the
                // audit reason and a red background.
                remarkTitle?.visibility = View.VISIBLE
                remarkContent?.visibility = View.VISIBLE
                status?.shapeDrawableBuilder?.apply {
                    setSolidColor(ResourcesCompat.getColor(getResources(), R.color.common_red_color_ff4757, null))
                    intoBackground()
                }
            }

        }
    }
}
