/*
 * Handles a tab selection on the spot trade screen. It restyles the tab indicator and the trade
 * button to match buy or sell, then asks SpotTradeFragment to refresh its order UI. As a
 * four-argument function object, it can be passed wherever such a callback is expected.
 */
package com.cyvilio.app.ui.fragment

import androidx.core.content.res.ResourcesCompat
import com.angcyo.tablayout.DslTabLayout
import com.kes.exe.mooex.R

class TabSelectHandler(
    private val spotTradeFragment: SpotTradeFragment,
    private val tabLayout: DslTabLayout
) : Function4<Int, List<Int>, Boolean, Boolean, Unit> {

    override fun invoke(reselect: Int, selectIndexList: List<Int>, fromClick: Boolean, fromInterrupt: Boolean) {
        // first() throws if the selection list is empty, and only the first selected index is
        // used.
        val tabIndex = selectIndexList.first()

        // 使用 CurrentBit 数据获取单位信息
        val currentData = spotTradeFragment.currentBitData

        val item = currentData?.symbol
        val unit = item?.substringAfterLast("/")

        // 更新按钮状态
        when (tabIndex) {
            // Index 0 uses the theme background and the buy label, and index 1 the red background
            // and the sell label; other indices change no styling but still refresh the order UI.
            0 -> {
                tabLayout.tabIndicator.setIndicatorDrawable(
                    ResourcesCompat.getDrawable(tabLayout.resources, R.drawable.common_shape_theme_bg, null)
                )
                // Skipped when the fragment has no spot button.
                spotTradeFragment.spotButton?.apply {
                    background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.common_shape_theme_bg,
                        null
                    )
                    text = spotTradeFragment.getString(R.string.buy)
                }
            }

            1 -> {
                tabLayout.tabIndicator.setIndicatorDrawable(
                    ResourcesCompat.getDrawable(tabLayout.resources, R.drawable.common_shape_red_bg, null)
                )
                spotTradeFragment.spotButton?.apply {
                    background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.common_shape_red_bg,
                        null
                    )
                    text = spotTradeFragment.getString(R.string.sell)
                }
            }
        }
        // 更新UI数据
        spotTradeFragment.refreshOrderUi()
    }
}
