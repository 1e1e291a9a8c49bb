/*
 * Closes the password-change screen once the dialog it is attached to finishes.
 */
package com.cyvilio.app.ui.activity

import base.BaseDialog

class FinishCallback(private val activity: ModifyPasswordActivity) :
    BaseDialog.OnFinishListener {
    override fun onFinish(dialog: BaseDialog?) {
        activity.finish()
    }
}
