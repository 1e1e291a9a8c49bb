/*
 * Builds its three text views in code instead of inflating a layout, then fills them from the
 * view's SettingBar attributes in XML. The setters change the left and right texts later, and the
 * center sub-title stays hidden until setCenterSubTitle gets text that is not empty.
 */
package com.cyvilio.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.kes.exe.mooex.R

/**
 * A settings row: a title on the left, an optional sub-title after it and a value on the right,
 * each side with an optional icon. Layout attributes: bar_leftText, bar_rightText,
 * bar_leftTextColor, bar_rightTextColor, bar_leftIcon, bar_rightIcon.
 */
class SettingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    val leftView = TextView(context)
    private val centerView = TextView(context)
    val rightView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 12dp in pixels, for example 36 px at density 3. Half of it separates each text from its
        // icon, and all of it is the gap before the sub-title and before the value.
        val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        listOf(leftView, centerView, rightView).forEach {
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            it.compoundDrawablePadding = gap / 2
        }
        // This runs after the loop, so the sub-title ends up at 12sp while the other two stay at
        // 14sp.
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        centerView.setPadding(gap, 0, 0, 0)
        centerView.visibility = View.GONE
        rightView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(centerView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Width 0 with weight 1 gives the value all of the remaining width, and its END gravity
        // set above pushes the text to the right edge.
        addView(rightView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = gap })

        val array = context.obtainStyledAttributes(attrs, R.styleable.SettingBar)
        leftView.text = array.getText(R.styleable.SettingBar_bar_leftText)
        rightView.text = array.getText(R.styleable.SettingBar_bar_rightText)
        // A color is set only when the attribute is present; otherwise the TextView keeps its
        // default color.
        array.getColorStateList(R.styleable.SettingBar_bar_leftTextColor)?.let { leftView.setTextColor(it) }
        array.getColorStateList(R.styleable.SettingBar_bar_rightTextColor)?.let { rightView.setTextColor(it) }
        // A missing icon attribute gives null, which leaves that drawable slot empty.
        leftView.setCompoundDrawablesRelativeWithIntrinsicBounds(array.getDrawable(R.styleable.SettingBar_bar_leftIcon), null, null, null)
        rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, array.getDrawable(R.styleable.SettingBar_bar_rightIcon), null)
        // The TypedArray is recycled once all attributes are read, and it must not be read after
        // this.
        array.recycle()
    }

    fun setLeftText(text: CharSequence?) {
        leftView.text = text
    }

    fun setLeftText(@StringRes id: Int) = setLeftText(resources.getString(id))

    fun setRightText(text: CharSequence?) {
        rightView.text = text
    }

    fun setRightText(@StringRes id: Int) = setRightText(resources.getString(id))

    fun getRightText(): CharSequence = rightView.text

    fun setValueColor(@ColorInt color: Int) = rightView.setTextColor(color)

    /** A smaller text just after the title; hidden while empty. */
    fun setCenterSubTitle(text: CharSequence?) {
        centerView.text = text
        centerView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
