/*
 * When invoked, this callback asks the fragment to refresh the order detail for the stored id,
 * handing it the popup view.
 */
package com.cyvilio.app.ui.fragment

import com.cyvilio.app.ui.popup.ConfirmOrderProgressPopupView

class ConfirmOrderDismissAction(private val fragment: CurrencyTradingFragment, private val id: Int, private val view: ConfirmOrderProgressPopupView) : Function0<Unit> {
    override fun invoke() {
        fragment.refreshOrderDetail(id, view)
    }
}
