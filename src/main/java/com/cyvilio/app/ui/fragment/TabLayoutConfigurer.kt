/*
 * When applied to a DslTabLayoutConfig, this installs a selection handler that ties the tab layout
 * to the fragment's trading-type label. For the first selected index, the handler restyles the tab
 * indicator and sets tvTradingType's text and colour.
 */
package com.cyvilio.app.ui.fragment

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.DslTabLayoutConfig
import com.kes.exe.mooex.R

class TabLayoutConfigurer(private val layout: DslTabLayout, private val fragment: CurrencyTradingFragment) : (DslTabLayoutConfig) -> Unit {
    override fun invoke(config: DslTabLayoutConfig) {
        // Assigning this replaces any selection handler the config already had.
        config.onSelectIndexChange = { _, selectIndexList, _, _ ->
            when (selectIndexList.first()) {
                0 -> {
                    layout.tabIndicator.setIndicatorDrawable(ResourcesCompat.getDrawable(layout.resources, R.drawable.common_shape_theme_bg, null))
                    fragment.tvTradingType?.text = fragment.getString(R.string.buy_long)
                    fragment.tvTradingType?.setTextColor(ResourcesCompat.getColor(layout.resources, R.color.common_theme_color, null))
                }

                1 -> {
                    layout.tabIndicator.setIndicatorDrawable(ResourcesCompat.getDrawable(layout.resources, R.drawable.common_shape_red_bg, null))
                    fragment.tvTradingType?.text = fragment.getString(R.string.buy_short)
                    fragment.tvTradingType?.setTextColor(ResourcesCompat.getColor(layout.resources, R.color.common_red_color_ff4757, null))
                }
            }

        }
    }

}
