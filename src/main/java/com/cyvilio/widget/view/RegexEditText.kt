package com.cyvilio.widget.view

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.kes.exe.mooex.R

/**
 * An EditText that refuses any edit after which its whole text no longer matches a pattern: the
 * inputRegex attribute, or a regexType of count (digits) or decimal (digits with at most one point).
 */
class RegexEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RegexEditText)
        val pattern = array.getString(R.styleable.RegexEditText_inputRegex)
            ?: when (array.getInt(R.styleable.RegexEditText_regexType, 0)) {
                REGEX_COUNT -> "[0-9]*"
                REGEX_DECIMAL -> "[0-9]*(\\.[0-9]*)?"
                else -> null
            }
        array.recycle()
        pattern?.toRegex()?.let { regex ->
            filters += InputFilter { source, start, end, dest, dstart, dend ->
                val result = dest.replaceRange(dstart, dend, source.subSequence(start, end))
                if (regex.matches(result)) null else ""
            }
        }
    }

    private companion object {
        const val REGEX_COUNT = 1
        const val REGEX_DECIMAL = 2
    }
}
