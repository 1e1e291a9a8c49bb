/*
 * Installs a TradeTabSelectListener as the tab config's selection handler, passing it the same
 * layout and fragment.
 */
package com.cyvilio.app.ui.fragment

import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.DslTabLayoutConfig

class TradeTabConfigurator(
    private val layout: DslTabLayout,
    private val spot: SpotTradeFragment
) : (DslTabLayoutConfig) -> Unit {
    override fun invoke(config: DslTabLayoutConfig) {
        config.onSelectIndexChange = TradeTabSelectListener(layout, spot)
    }
}
