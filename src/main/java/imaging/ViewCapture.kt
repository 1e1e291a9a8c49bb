package imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ViewCapture {

    /** What the (laid out) view shows, at its size. */
    fun capture(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
