package com.cyvilio.app.ui.activity

import dialog.PickerItem

/**
 * Closes the order screen once the success tip is dismissed.
 */
class FinishOnDismissListener(private val activity: MiningOrderActivity) : PickerItem.OnDismissListener {
    override fun onDismiss(picker: PickerItem?) {
        activity.finish()
    }
}
