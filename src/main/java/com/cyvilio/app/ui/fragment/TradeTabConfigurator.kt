package com.cyvilio.app.ui.fragment

import com.angcyo.tablayout.DslTabLayout

class TradeTabConfigurator(
    private val layout: DslTabLayout,
    private val spot: SpotTradeFragment
) : (com.angcyo.tablayout.DslTabLayoutConfig) -> Unit {
    /**
     * Each call passes a new TradeTabSelectListener bound to this layout and fragment.
     */
    override fun invoke(config: com.angcyo.tablayout.DslTabLayoutConfig) {
        config.onSelectIndexChange = TradeTabSelectListener(layout, spot)
    }
}
