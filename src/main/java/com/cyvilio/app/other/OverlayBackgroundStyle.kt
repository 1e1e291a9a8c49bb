/*
 * Supplies a style whose background is a translucent dark rounded rectangle, with icon, text and
 * title sizes read from dimension resources.
 */
package com.cyvilio.app.other

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.kes.exe.mooex.R
import style.BaseStyle

class OverlayBackgroundStyle : BaseStyle() {
    override fun createBackground(context: Context): Drawable {
        val bg = GradientDrawable()
        // semi-transparent black
        bg.setColor(0x88000000.toInt())
        // getDimension returns pixels already scaled for the device density, so the corner radius
        // tracks the screen.
        bg.setCornerRadius(context.resources.getDimension(R.dimen.button_circle_size))
        return bg
    }

    override fun getIconSize(context: Context): Int {
        // toInt truncates the pixel value, so a size of 24.9px becomes 24.
        return context.resources.getDimension(R.dimen.sp_24).toInt()
    }

    override fun getTextSize(context: Context): Float {
        return context.resources.getDimension(R.dimen.sp_14)
    }

    override fun getTitleSize(context: Context): Int {
        return context.resources.getDimension(R.dimen.sp_16).toInt()
    }
}
