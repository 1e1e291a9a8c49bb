/*
 * Records the block's drawing into this Picture at the given size. endRecording runs even if the
 * block throws.
 */
package app.graphics.ext

import android.graphics.Canvas
import android.graphics.Picture

fun Picture.record(
    /*宽*/
    width : Int,
    /*高*/
    height : Int,
    block: (Canvas) -> Unit
) : Picture{
    val canvas = beginRecording(width, height)
    try {
        block(canvas)
    } finally{
        endRecording()
    }
    return this
}
