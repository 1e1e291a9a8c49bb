package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date and time texts for the server's timestamps. */
object DisplayFormatter {

    /** A server time in seconds. */
    fun format(seconds: Long): String = formatDate(seconds * 1000)

    /** A time in milliseconds. */
    fun formatDate(millis: Long): String =
        formatAsString(millis, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()))

    fun formatAsString(millis: Long, format: SimpleDateFormat): String = format.format(Date(millis))
}
