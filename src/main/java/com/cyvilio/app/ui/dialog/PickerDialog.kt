/*
 * Builds a dialog that lists strings at the bottom of the screen. The builder wires the cancel
 * text and the list rows so that each one closes the dialog before the listener is told.
 */
package com.cyvilio.app.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import base.BaseDialog
import com.kes.exe.mooex.R

/**
 * A list of texts at the bottom of the screen: picking one, or cancelling, closes the dialog and
 * tells the [OnPickListener].
 */
class PickerDialog {

    interface OnPickListener<T> {
        fun onSelected(dialog: BaseDialog?, position: Int, data: T)

        fun onCancel(dialog: BaseDialog?)
    }

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        /**
         * Read only when a pick or a cancel happens, so it can be assigned before or after
         * setList.
         */
        var listener: OnPickListener<String>? = null

        init {
            setLayoutId(R.layout.dialog_picker)
            setGravity(Gravity.BOTTOM)
            setOnClickListener(R.id.tv_picker_cancel)
        }

        fun setList(list: List<String>): Builder {
            findViewById<ListView>(R.id.lv_picker_list)?.apply {
                adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, list)
                // The text passed on comes from the same list that backs the adapter, so position
                // matches the row that was tapped.
                setOnItemClickListener { _, _, position, _ ->
                    dismissDialog()
                    listener?.onSelected(item, position, list[position])
                }
            }
            return this
        }

        /** A list at the bottom spans the screen's width. */
        override fun build(): BaseDialog = super.build().apply {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        override fun onClick(view: View) {
            // Only the cancel text is registered, in init, so clicks on any other id do nothing.
            if (view.id == R.id.tv_picker_cancel) {
                dismissDialog()
                listener?.onCancel(item)
            }
        }
    }
}
