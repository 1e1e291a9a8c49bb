/*
 * Closes the given order screen as soon as the watched dialog is dismissed.
 */
package com.cyvilio.app.ui.activity

import base.BaseDialog

class FinishOnDismissListener(private val activity: MiningOrderActivity) : BaseDialog.OnDismissListener {
    override fun onDismiss(dialog: BaseDialog?) {
        activity.finish()
    }
}
