/*
 * Builds a message dialog from the dialog_message layout. Callers set the text through either
 * setMessage overload and can add a ButtonClickListener, then call build, which throws
 * IllegalArgumentException while the message view shows no text. Cancel and confirm clicks both
 * dismiss the dialog first and only then report item to the listener, if one is set.
 */
package com.cyvilio.app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import aop.SingleClick
import base.BaseDialog
import com.kes.exe.mooex.R

class DialogViews {
    class MessageDialog constructor(context: Context) : BaseDialog.Builder<MessageDialog>(context) {

        /**
         * Looked up on first access rather than at construction, after init has already set the
         * layout id.
         */
        private val messageView: Lazy<TextView?>
        private var listener: ButtonClickListener?

        init {
            messageView = lazy { findViewById<TextView>(R.id.tv_message_message) }
            listener = null
            setLayoutId(R.layout.dialog_message)
        }

        /**
         * Turns the string resource into text and passes it to the CharSequence overload, so both
         * paths end in the same view update.
         */
        fun setMessage(id: Int): MessageDialog {
            return setMessage(getString(id))
        }

        protected override fun build(): BaseDialog {
            if ("" == messageView.value?.text.toString()) {
                throw IllegalArgumentException("Dialog message not null")
            }
            return super.build()
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.getId()) {
                R.id.tv_ui_cancel -> {
                    // The dialog is dismissed before the listener is told, and with no listener
                    // set a click only dismisses.
                    dismissDialog()
                    if (listener != null) {
                        listener!!.onCancel(item)
                    }
                }

                R.id.tv_ui_confirm -> {
                    dismissDialog()
                    if (listener != null) {
                        listener!!.onConfirm(item)
                    }
                }

            }
        }

        fun setOnButtonClickListener(listener: ButtonClickListener?): MessageDialog {
            this.listener = listener
            return this
        }

        /**
         * 设置消息
         */
        fun setMessage(text: CharSequence?): MessageDialog {
            // If the layout has no message view, the text is dropped and the builder is still
            // returned for chaining.
            if (messageView.value != null) {
                messageView.value!!.text = text
            }
            return this
        }
    }


    /**
     * onCancel has an empty default body, so implementations only have to override onConfirm.
     */
    interface ButtonClickListener { // 确定按钮点击监听
        /**
         * 确定按钮被点击了
         */
        fun onConfirm(dialog: BaseDialog?)

        /**
         * 取消按钮被点击了
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

}
