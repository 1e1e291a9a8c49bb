package com.cyvilio.app.ui.fragment

class PositionTabSelectListener(
    private val spot: SpotTradeFragment
) : (index: Int, selectIndexList: List<Int>, fromClick: Boolean, fromInit: Boolean) -> Unit {
    override fun invoke(tabIndex: Int, tabSelectIndexList: List<Int>, fromUser: Boolean, fromInit: Boolean) {
        // Tab 0 shows current entrusts and tab 1 shows positions. Other indexes do nothing, and an
        // empty list throws.
        val selectIndex = tabSelectIndexList.first()
        when (selectIndex) {
            0 -> spot.switchFragment("tag_current_entrust_fragment")
            1 -> spot.switchFragment("tag_current_position_fragment")
        }
    }
}
