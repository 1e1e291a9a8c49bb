package util

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

/** Highlights the first occurrence of a part of a text: a colour, a relative size, a style. */
object SpanHelper {

    /** [text] unchanged when [part] is null or not in it; a null [color] keeps the text's colour. */
    fun highlight(
        text: String,
        part: String?,
        color: Int?,
        scale: Float = 1f,
        style: Int = Typeface.NORMAL
    ): CharSequence {
        val span = SpannableString(text)
        val start = if (part.isNullOrEmpty()) -1 else text.indexOf(part)
        if (start < 0) return span
        val end = start + part!!.length
        color?.let { span.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        span.setSpan(RelativeSizeSpan(scale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (style != Typeface.NORMAL) span.setSpan(StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    @JvmName("highlightThis")
    fun String.highlight(part: String?, color: Int?, scale: Float = 1f, style: Int = Typeface.NORMAL): CharSequence =
        highlight(this, part, color, scale, style)
}
