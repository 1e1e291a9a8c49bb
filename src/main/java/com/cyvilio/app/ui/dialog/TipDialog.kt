package com.cyvilio.app.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import base.BaseDialog
import com.kes.exe.mooex.R

/**
 * A short tip: an icon and a message that go away by themselves after [Builder.duration]
 * milliseconds, after which the dismiss listeners and then the finish listener are told.
 */
class TipDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        var duration: Int = 2000

        private var finishListener: BaseDialog.OnFinishListener? = null

        init {
            setLayoutId(R.layout.dialog_tip)
            setCancelable(false)
        }

        fun setIcon(@DrawableRes id: Int): Builder {
            findViewById<ImageView>(R.id.iv_tip_icon)?.setImageResource(id)
            return this
        }

        fun setMessage(text: CharSequence?): Builder {
            findViewById<TextView>(R.id.tv_tip_message)?.text = text
            return this
        }

        fun setOnFinishListener(listener: BaseDialog.OnFinishListener?): Builder {
            finishListener = listener
            return this
        }

        override fun show(): BaseDialog {
            val dialog = super.show()
            postDelayed({
                dismissDialog()
                finishListener?.onFinish(dialog)
            }, duration.toLong())
            return dialog
        }
    }
}
