package com.cyvilio.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A submit button that shows a request's state in place of its text: progress (disabled), success
 * and error. An error, and a success that is not to stay, turn back into the normal button.
 */
class SubmitButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle) :
    AppCompatButton(context, attrs, defStyleAttr) {

    private var normalText: CharSequence? = null
    private val reset = Runnable { showNormal() }

    fun showProgress() = showState(PROGRESS)

    fun showSucceed(stay: Boolean) {
        showState(SUCCEED)
        if (!stay) postDelayed(reset, 1000)
    }

    fun showError(delay: Long) {
        showState(ERROR)
        postDelayed(reset, delay)
    }

    private fun showNormal() {
        removeCallbacks(reset)
        normalText?.let { text = it }
        normalText = null
        isEnabled = true
    }

    private fun showState(state: String) {
        removeCallbacks(reset)
        if (normalText == null) normalText = text
        text = state
        isEnabled = false
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(reset)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val PROGRESS = "…"
        const val SUCCEED = "✓"
        const val ERROR = "✕"
    }
}
