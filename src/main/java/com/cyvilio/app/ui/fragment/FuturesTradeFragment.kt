package com.cyvilio.app.ui.fragment

/**
 * The Futures tab of TransactionsFragment is the chart page with the pair drawer and order
 * management; HomeActivity knows the same page as CurrencyFragment.
 */
typealias FuturesTradeFragment = CurrencyFragment
