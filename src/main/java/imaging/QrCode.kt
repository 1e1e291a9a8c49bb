/*
 * Encodes the text with ZXing into a bit matrix of the requested size and paints it pixel by pixel
 * into a bitmap. It then scales the logo into a square in the middle.
 */
package imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** A black-on-white QR code of [content], [logo] (if any) drawn in its middle; null for no content. */
fun createQrCode(content: String?, logo: Bitmap?, width: Int, height: Int): Bitmap? {
    if (content.isNullOrEmpty()) return null
    val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
    // Index i is column i % width and row i / width; e.g. with width 300, index 601 is column 1 of
    // row 2.
    val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) Color.BLACK else Color.WHITE }
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    logo?.let {
        // The logo takes a fifth of the shorter side: 300×400 gives a 60px square at left 120, top
        // 170.
        val size = minOf(width, height) / 5
        val left = (width - size) / 2
        val top = (height - size) / 2
        Canvas(bitmap).drawBitmap(it, null, Rect(left, top, left + size, top + size), null)
    }
    return bitmap
}
