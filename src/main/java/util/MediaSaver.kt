/*
 * Builds a MediaStore row for the image and inserts it, then writes the JPEG into the new row's
 * output stream.
 */
package util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/** Saves images into the shared pictures folder through MediaStore, so the gallery shows them. */
object MediaSaver {

    /** As a JPEG named [fileName]. */
    fun Bitmap.saveBitmap(context: Context, fileName: String) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // From Android 10 the folder is given as a relative path. Before that, the full file
            // path goes into DATA, and the Pictures folder is created first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            } else {
                val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                put(MediaStore.Images.Media.DATA, File(folder.apply { mkdirs() }, fileName).absolutePath)
            }
        }
        val resolver = context.contentResolver
        // Without a uri from the insert, nothing is written and the call just returns.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        // Quality 100 is JPEG's highest, and use closes the stream even if compress throws.
        resolver.openOutputStream(uri)?.use { compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }
}
