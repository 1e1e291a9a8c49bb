package com.cyvilio.app.widget.marqueeView

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.annotation.AnimRes

/**
 * A one-line ticker: shows each item's text (its toString()) in turn, a few seconds each, bringing
 * each in and out with the given animations, for as long as it is attached.
 */
class MarqueeView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewAnimator(context, attrs) {

    private val flip = object : Runnable {
        override fun run() {
            showNext()
            postDelayed(this, INTERVAL)
        }
    }

    fun startWithList(list: List<T>?, @AnimRes inAnimResId: Int, @AnimRes outAnimResId: Int) {
        removeCallbacks(flip)
        removeAllViews()
        list?.forEach { item ->
            addView(TextView(context).apply {
                text = item.toString()
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            })
        }
        setInAnimation(context, inAnimResId)
        setOutAnimation(context, outAnimResId)
        if (childCount > 1 && isAttachedToWindow) postDelayed(flip, INTERVAL)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (childCount > 1) postDelayed(flip, INTERVAL)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(flip)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val INTERVAL = 3000L
    }
}
