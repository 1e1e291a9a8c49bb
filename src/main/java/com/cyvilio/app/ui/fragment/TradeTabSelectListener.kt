/*
 * Handles a trade-tab change by recoloring the indicator and the spot fragment's action button for
 * the chosen side. It then always asks the fragment to refresh its order UI.
 */
package com.cyvilio.app.ui.fragment

import androidx.core.content.res.ResourcesCompat
import com.angcyo.tablayout.DslTabLayout
import com.kes.exe.mooex.R

class TradeTabSelectListener(
    private val layout: DslTabLayout,
    private val spot: SpotTradeFragment
) : (Int, List<Int>, Boolean, Boolean) -> Unit {
    override fun invoke(tabIndex: Int, tabSelectIndexList: List<Int>, fromUser: Boolean, fromInit: Boolean) {
        // Only the first selected index counts, and an empty list throws NoSuchElementException.
        val index = tabSelectIndexList.first()
        // Index 0 uses the theme background with the buy_long label, and index 1 uses red with
        // buy_short. Any other index changes no styling.
        when (index) {
            0 -> {
                layout.tabIndicator.setIndicatorDrawable(
                    ResourcesCompat.getDrawable(
                        layout.resources,
                        R.drawable.common_shape_theme_bg,
                        null
                    )
                )
                // With no spot button, only the indicator is recolored.
                spot.spotButton?.run {
                    background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.common_shape_theme_bg,
                        null
                    )
                    text = spot.getString(R.string.buy_long)
                }
            }

            1 -> {
                layout.tabIndicator.setIndicatorDrawable(
                    ResourcesCompat.getDrawable(
                        layout.resources,
                        R.drawable.common_shape_red_bg,
                        null
                    )
                )
                spot.spotButton?.run {
                    background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.common_shape_red_bg,
                        null
                    )
                    text = spot.getString(R.string.buy_short)
                }
            }
        }
        // This runs for every index, including one that matched no styling branch.
        spot.refreshOrderUi()
    }
}
