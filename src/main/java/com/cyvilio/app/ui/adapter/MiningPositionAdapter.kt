/*
 * Binds each mining order bean to a list row showing its title, lock days, pledged amount, total
 * income and a three-step progress strip. MiningPositionAdapter makes one PositionViewHolder per
 * row. The holder finds its views on first use and fills them in bind() from getItem(position).
 * The bean's status picks one of three layouts for the strip by matching PositionStatus status
 * values. Each of those branches sets all three titles and contents, the colors of steps two and
 * three, the icon and the cancel button, so a recycled row shows nothing from its last item; any
 * other status leaves the strip as it was.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import base.BaseListAdapter
import com.cyvilio.app.http.api.MiningOrderListApi
import com.cyvilio.widget.layout.SettingBar
import com.hjq.shape.view.ShapeButton
import com.kes.exe.mooex.R
import app.trade.model.PositionStatus
import util.DisplayFormatter

/**
 * desc   : 理财产品持仓适配器
 */
class MiningPositionAdapter(context: Context): BaseListAdapter<MiningOrderListApi.Bean>(context) {
    /**
     * Every view type gets the same holder, since viewType is not read.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PositionViewHolder {
        return PositionViewHolder()
    }
    inner class PositionViewHolder: BaseViewHolder(R.layout.item_mining_position) {
        /**
         * Each view is looked up once, on first access, and then cached for the life of the
         * holder. The nullable type lets a missing id turn each later call through ?. into a
         * no-op.
         */
        val nameBar by lazy { findViewById<SettingBar?>(R.id.bar_position_name) }
        val pledgeDayBar by lazy { findViewById<SettingBar?>(R.id.bar_position_pledge_day) }
        val pledgeAmountBar by lazy { findViewById<SettingBar?>(R.id.bar_position_pledge_amount) }
        val progressOneTitle by lazy { findViewById<AppCompatTextView?>(R.id.tv_progress_one_title) }
        val progressTwoTitle by lazy { findViewById<AppCompatTextView?>(R.id.tv_progress_two_title) }
        val progressThreeTitle by lazy { findViewById<AppCompatTextView?>(R.id.tv_progress_three_title) }
        val progressOneContent by lazy { findViewById<AppCompatTextView?>(R.id.tv_progress_one_content) }
        val progressTwoContent by lazy { findViewById<AppCompatTextView?>(R.id.tv_progress_two_content) }
        val progressThreeContent by lazy { findViewById<AppCompatTextView?>(R.id.tv_progress_three_content) }
        val incomeBar by lazy { findViewById<SettingBar?>(R.id.bar_position_income) }
        val cancelButton by lazy { findViewById<ShapeButton?>(R.id.btn_cancel_position) }
        val progressIcon by lazy { findViewById<AppCompatImageView?>(R.id.iv_progress) }
        override fun bind(position: Int) {
            val bean = getItem(position)
            nameBar?.setLeftText(bean.title)
            nameBar?.leftView?.typeface = Typeface.DEFAULT_BOLD
            // Joins breachDay with the localized day word; for example, 30 becomes "30" followed
            // by the common_day string.
            pledgeDayBar?.setRightText(bean.breachDay.toString() +
                getString(R.string.common_day))
            // The amount string is shown as it is, with " USDT" added and no formatting.
            pledgeAmountBar?.setRightText(bean.amount + " USDT")
            incomeBar?.setRightText(bean.totalIncome + " USDT")
            if (bean.totalIncome!!.toDouble() > 0){
                incomeBar?.setValueColor(getColor(R.color.common_theme_color))
            } else {
                incomeBar?.setValueColor(getColor(R.color.common_color_666666))
            }
            // Holds the three status constants; the when below compares bean.status with their
            // status values.
            val runningStatus = PositionStatus.STATUS_RUNNING
            val finishStatus = PositionStatus.STATUS_FINISH
            val redeemedStatus = PositionStatus.STATUS_REDEEMED
            // Three-step progress: purchase date, current status step, expiry date
            when (bean.status) {
                // Running: the status sits at step two, highlighted white on green, and the expiry
                // date sits at step three in grey. This is the only branch that shows the cancel
                // button.
                runningStatus.status -> {
                    cancelButton?.visibility = View.VISIBLE
                    progressOneTitle?.text = getString(R.string.position_purchase_date_text)
                    progressTwoTitle?.text = getString(runningStatus.desc)
                    progressThreeTitle?.text = getString(R.string.position_expire_date_text)
                    progressOneContent?.text = DisplayFormatter.format(bean.createTime)
                    // Left empty so that no date shows under the status step.
                    progressTwoContent?.text = ""
                    progressThreeContent?.text = DisplayFormatter.format(bean.expireTime)
                    progressTwoTitle?.setTextColor(getColor(R.color.white))
                    progressTwoTitle?.setBackgroundColor(getColor(R.color.common_green_color))
                    progressThreeTitle?.setTextColor(getColor(R.color.common_color_999999))
                    progressThreeTitle?.setBackgroundColor(getColor(R.color.transparent))
                    progressIcon?.setImageResource(R.drawable.icon_process_doing)
                }
                // Finished: the expiry date moves to step two in grey, and the status becomes step
                // three, white on the theme color.
                finishStatus.status -> {
                    cancelButton?.visibility = View.GONE
                    progressOneTitle?.text = getString(R.string.position_purchase_date_text)
                    progressTwoTitle?.text = getString(R.string.position_expire_date_text)
                    progressThreeTitle?.text = getString(finishStatus.desc)
                    progressOneContent?.text = DisplayFormatter.format(bean.createTime)
                    progressTwoContent?.text = DisplayFormatter.format(bean.expireTime)
                    // The status step is last here, so its content is cleared instead of step
                    // two's.
                    progressThreeContent?.text = ""
                    progressTwoTitle?.setTextColor(getColor(R.color.common_color_999999))
                    progressTwoTitle?.setBackgroundColor(getColor(R.color.transparent))
                    progressThreeTitle?.setTextColor(getColor(R.color.white))
                    progressThreeTitle?.setBackgroundColor(getColor(R.color.common_theme_color))
                    progressIcon?.setImageResource(R.drawable.icon_process_finish)
                }
                // Redeemed: the steps are ordered as in the running case, but the status is white
                // on red, the cancel icon is used and the cancel button is hidden.
                redeemedStatus.status -> {
                    cancelButton?.visibility = View.GONE
                    progressOneTitle?.text = getString(R.string.position_purchase_date_text)
                    progressTwoTitle?.text = getString(redeemedStatus.desc)
                    progressThreeTitle?.text = getString(R.string.position_expire_date_text)
                    progressOneContent?.text = DisplayFormatter.format(bean.createTime)
                    progressTwoContent?.text = ""
                    progressThreeContent?.text = DisplayFormatter.format(bean.expireTime)
                    progressTwoTitle?.setTextColor(getColor(R.color.white))
                    progressTwoTitle?.setBackgroundColor(getColor(R.color.common_red_color_ff4757))
                    progressThreeTitle?.setTextColor(getColor(R.color.common_color_999999))
                    progressThreeTitle?.setBackgroundColor(getColor(R.color.transparent))
                    progressIcon?.setImageResource(R.drawable.icon_process_cancel)
                }
                else -> {}
            }
        }
    }
}
