/*
 * When invoked, this callback pushes the fragment's current bitData into the given confirm-order
 * progress popup view.
 */
package com.cyvilio.app.ui.fragment

import com.cyvilio.app.ui.popup.ConfirmOrderProgressPopupView

class ConfirmOrderBindAction(private val view: ConfirmOrderProgressPopupView, private val fragment: CurrencyTradingFragment) : Function0<Unit> {
    override fun invoke() {
        view.updateBitData(fragment.bitData)
    }
}
