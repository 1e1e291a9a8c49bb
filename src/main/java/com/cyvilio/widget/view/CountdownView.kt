package com.cyvilio.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text button for "send code": start() disables it and counts down the seconds on it, then puts
 * the original text back and enables it again.
 */
class CountdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr), Runnable {

    private var originalText: CharSequence? = null
    private var secondsLeft = 0

    fun start() {
        if (secondsLeft == 0) originalText = text
        secondsLeft = TOTAL_SECONDS
        isEnabled = false
        removeCallbacks(this)
        run()
    }

    override fun run() {
        if (secondsLeft == 0) {
            stop()
            return
        }
        text = "$secondsLeft s"
        secondsLeft--
        postDelayed(this, 1000)
    }

    private fun stop() {
        removeCallbacks(this)
        secondsLeft = 0
        text = originalText
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        if (secondsLeft > 0) stop()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val TOTAL_SECONDS = 60
    }
}
