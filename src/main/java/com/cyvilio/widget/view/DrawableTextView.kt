/*
 * Resizes the compound drawables once, when the view is built. A side left at 0 keeps the
 * drawable's intrinsic size.
 */
package com.cyvilio.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.kes.exe.mooex.R

/**
 * A TextView whose icons (android:drawableStart and the others) take the size given by the
 * drawableWidth and drawableHeight attributes instead of their own.
 */
class DrawableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView)
        val width = array.getDimensionPixelSize(R.styleable.DrawableTextView_drawableWidth, 0)
        val height = array.getDimensionPixelSize(R.styleable.DrawableTextView_drawableHeight, 0)
        array.recycle()
        // With neither attribute set, the drawables keep the bounds the TextView gave them.
        if (width > 0 || height > 0) {
            val drawables = compoundDrawablesRelative
            drawables.forEach {
                // With only drawableWidth 20px, a 24×32 icon gets bounds 0,0,20,32, so its aspect
                // ratio is not kept.
                it?.setBounds(0, 0, if (width > 0) width else it.intrinsicWidth, if (height > 0) height else it.intrinsicHeight)
            }
            // The drawables are set again because setCompoundDrawablesRelative uses the bounds
            // just set, not the intrinsic ones.
            setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
        }
    }
}
