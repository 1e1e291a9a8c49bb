/*
 * Reacts to chart interval tab selections. For the first selected index, it resets the fragment's
 * klineView through its calls when that view exists. It then has the fragment load K-line data for
 * that tab's interval string. An index past the fixed five opens the fragment's popup of further
 * intervals, but only if it is the layout's last tab.
 */
package com.cyvilio.app.ui.fragment

import com.angcyo.tablayout.DslTabLayoutConfig

class ChartIntervalSelector(
    private val fragment: CurrencyTradingFragment,
    private val tabConfig: DslTabLayoutConfig
) : Function4<Int, List<Int>, Boolean, Boolean, Unit> {

    override fun invoke(index: Int, selectIndexList: List<Int>, fromClick: Boolean, fromInit: Boolean) {
        // An empty selection list makes first() throw.
        when (val selectIndex = selectIndexList.first()) {
            0 -> {
                fragment.klineView?.apply {
                    t2(7004)
                    Z0()
                    V1(4103)
                }
                fragment.loadKLineData("15min")
            }

            1 -> {
                fragment.klineView?.apply {
                    t2(7004)
                    Z0()
                    V1(4103)
                }
                fragment.loadKLineData("60min")
            }

            2 -> {
                fragment.klineView?.apply {
                    t2(7004)
                    Z0()
                    V1(4103)
                }
                fragment.loadKLineData("4hour")
            }

            3 -> {
                fragment.klineView?.apply {
                    t2(7004)
                    Z0()
                    V1(4103)
                }
                fragment.loadKLineData("1day")
            }

            // The 1week tab skips the t2 call that tabs 0 to 3 make before reloading.
            4 -> {
                fragment.klineView?.apply {
                    Z0()
                    V1(4103)
                }
                fragment.loadKLineData("1week")
            }

            else -> {
                // The last tab opens the popup with further chart intervals
                if (selectIndex == tabConfig.tabLayout.childCount - 1) {
                    fragment.showMoreChartPopup()
                }
            }
        }
    }

}
