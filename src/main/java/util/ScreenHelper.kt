/*
 * Both sizes come from the context's display metrics, so they follow that context's configuration.
 */
package util

import android.content.Context

/** The screen's size in pixels. */
object ScreenHelper {

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
