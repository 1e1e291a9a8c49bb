/*
 * Ties each numeric position status code, 1 to 3, to the string resource for its label and the
 * color resource used to show it.
 */
package app.trade.model

import com.kes.exe.mooex.R

/** 仓位状态枚举 */
enum class PositionStatus(val status: Int, val desc: Int, val color: Int) {

    STATUS_RUNNING(1, R.string.position_running_text, R.color.common_red_color_ff4757),
    STATUS_FINISH(2, R.string.position_finish_text, R.color.common_theme_color),
    STATUS_REDEEMED(3, R.string.position_redeemed_text, R.color.common_color_999999);
}
