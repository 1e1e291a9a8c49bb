package com.cyvilio.app.ui.activity

import core.PickerItem

/**
 * Closes the given password screen when the tip dialog reports it has finished.
 */
class FinishCallback(private val activity: ModifyPasswordActivity) :
    PickerItem.OnFinishListener {
    override fun onFinish(picker: PickerItem?) {
        activity.finish()
    }
}
