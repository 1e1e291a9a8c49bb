/*
 * Draws the eye as an 18dp oval in the end drawable slot and switches the transformation method on
 * taps in that area. passwordShown drives both the eye's colour and the transformation. updateEye
 * runs from init, after every edit, on each focus change and after each toggle. The eye follows
 * focus only through the listener set here, and setting another OnFocusChangeListener replaces it.
 */
package com.cyvilio.widget.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import com.kes.exe.mooex.R

/**
 * A password field with an eye at its end: a tap on the eye shows or hides the password. The eye
 * is grey while the password is hidden and in the theme colour while it shows. With keepEyeAlways
 * false the eye shows only while the field has focus and text.
 */
class PasswordEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    private val eye = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        // This is 18dp in pixels for this display, e.g. 54px at density 3.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics).toInt()
        setSize(size, size)
        // Bounds are needed because setCompoundDrawablesRelative draws with them, and onTouchEvent
        // reads their width as the tap zone.
        setBounds(0, 0, size, size)
    }
    private var passwordShown = false

    /**
     * The setter calls updateEye so that a change shows at once.
     */
    var keepEyeAlways = true
        set(value) {
            field = value
            updateEye()
        }

    init {
        // The field starts hidden, matching passwordShown being false.
        transformationMethod = PasswordTransformationMethod.getInstance()
        // Visibility depends on the text being empty, so it is checked again after each edit.
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateEye()
        })
        setOnFocusChangeListener { _, _ -> updateEye() }
        updateEye()
    }

    private fun updateEye() {
        eye.setColor(if (passwordShown) resources.getColor(R.color.common_theme_color, null) else Color.LTGRAY)
        // With keepEyeAlways false, a focused empty field hides the eye, and typing one character
        // shows it.
        val visible = keepEyeAlways || (hasFocus() && !text.isNullOrEmpty())
        val drawables = compoundDrawablesRelative
        // Only the end slot changes, and start, top and bottom drawables are kept.
        setCompoundDrawablesRelative(drawables[0], drawables[1], if (visible) eye else null, drawables[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A tap counts only on lift and only while the eye is shown. With width 600, paddingEnd 30
        // and a 54px eye, the tap zone starts at x 516.
        if (event.actionMasked == MotionEvent.ACTION_UP && compoundDrawablesRelative[2] === eye &&
            event.x >= width - paddingEnd - eye.bounds.width()
        ) {
            passwordShown = !passwordShown
            // Changing the transformation method moves the cursor, so the selection end is saved
            // and restored, clamped to the text length.
            val selection = selectionEnd
            transformationMethod = if (passwordShown) HideReturnsTransformationMethod.getInstance()
            else PasswordTransformationMethod.getInstance()
            setSelection(selection.coerceIn(0, length()))
            updateEye()
            // The up event is consumed, so the EditText's own handling of it does not run.
            return true
        }
        return super.onTouchEvent(event)
    }
}
