/*
 * Empties an EditText by setting its text to an empty string.
 */
package util

import android.widget.EditText

object EditTextHelper {

    fun clear(editText: EditText) = editText.setText("")
}
