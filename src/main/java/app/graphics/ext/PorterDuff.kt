/*
 * Turns a PorterDuff mode into a color filter with the given color, or into an Xfermode.
 */
package app.graphics.ext

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode

fun PorterDuff.Mode.toColorFilter(color : Int) = PorterDuffColorFilter(color,this)

fun PorterDuff.Mode.toXfermode() = PorterDuffXfermode(this)
