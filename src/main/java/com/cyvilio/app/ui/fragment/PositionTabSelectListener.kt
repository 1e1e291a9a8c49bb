package com.cyvilio.app.ui.fragment

class PositionTabSelectListener(
    private val spot: SpotTradeFragment
) : (Int, List<Int>, Boolean, Boolean) -> Unit {
    override fun invoke(tabIndex: Int, tabSelectIndexList: List<Int>, fromUser: Boolean, fromInit: Boolean) {
        // Tabs 0, 1 and 2 show current entrusts, positions and spot entrusts; other indexes do nothing, and an
        // empty list throws.
        val selectIndex = tabSelectIndexList.first()
        when (selectIndex) {
            0 -> spot.switchFragment("tag_current_entrust_fragment")
            1 -> spot.switchFragment("tag_current_position_fragment")
            2 -> spot.switchFragment(SpotEntrustListFragment.TAG)
        }
    }
}
