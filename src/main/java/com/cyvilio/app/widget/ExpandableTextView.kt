/*
 * Shows text that collapses to a set number of lines with an ellipsis and expands to the full text
 * when clicked. setText keeps the full text aside, while applyEllipsis measures the current layout
 * and replaces the shown text with a shortened copy. Expand and collapse both go through
 * setExpanded, which tells any registered StateChangeListener. Collapsing waits until the view has
 * been drawn or laid out, because measuring needs a layout.
 */
package com.cyvilio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.kes.exe.mooex.R

class ExpandableTextView : AppCompatTextView {

    interface StateChangeListener {
        fun onExpanded(view: ExpandableTextView)
        fun onCollapsed(view: ExpandableTextView)
    }

    internal lateinit var fullText: CharSequence
    var ellipsizedText: CharSequence = ""
    private var expanded = false
    private var clickToExpand = true
    private var collapsedLines = 1
    private var stateListener: StateChangeListener? = null
    internal var ellipsizeMode: TextUtils.TruncateAt? = null

    override fun getEllipsize(): TextUtils.TruncateAt? = ellipsizeMode

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        isClickable = true

        // Styled attributes are read by index: 2 sets the starting state, 1 sets click toggling
        // and 0 sets the collapsed line count, which defaults to 1.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView, defStyle, 0)
        setExpanded(attributes.getBoolean(2, false))
        clickToExpand = attributes.getBoolean(1, true)
        collapsedLines = attributes.getInt(0, 1)

        if (ellipsizeMode == null) {
            ellipsizeMode = TextUtils.TruncateAt.END
        }
        attributes.recycle()
    }

    // Keep a copy of the original text so that we can ellipsize it
    override fun setText(text: CharSequence, type: TextView.BufferType?) {
        super.setText(text, type)
        // Skipping the ellipsized copy keeps fullText as the original, so expand can restore it.
        if (ellipsizedText != text) fullText = text
    }

    var drawn = false
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawn = true
    }

    override fun performClick(): Boolean {
        // The state is toggled before super, so click listeners already see the new state.
        if (clickToExpand) setExpanded(!expanded)
        return super.performClick()
    }

    fun setStateListener(listener: StateChangeListener) {
        stateListener = listener
    }

    fun setExpandCallbacks(
        onExpand: (ExpandableTextView) -> Unit = {},
        onCollapse: (ExpandableTextView) -> Unit = {}
    ) {
        setStateListener(CallbackStateListener(onExpand, onCollapse))
    }

    private class CallbackStateListener(
        private val onExpand: (ExpandableTextView) -> Unit,
        private val onCollapse: (ExpandableTextView) -> Unit
    ) : StateChangeListener {
        override fun onExpanded(view: ExpandableTextView) = onExpand(view)
        override fun onCollapsed(view: ExpandableTextView) = onCollapse(view)
    }

    private fun applyEllipsis() {
        if (visibility != View.VISIBLE || expanded) return
        layout?.run {
            // A plain return here leaves applyEllipsis, because run is inline, so onCollapsed is
            // not called when the text already fits.
            if (lineCount <= collapsedLines) return
            // The visible lines together are the space available for the ellipsized text
            val w = (0 until collapsedLines)
                .map { getLineMax(it) }
                .sum()
            ellipsizedText = TextUtils.ellipsize(
                this@ExpandableTextView.text,
                this@ExpandableTextView.paint,
                w,
                ellipsizeMode
            )
            this@ExpandableTextView.text = ellipsizedText
        }
        // This is still reached when layout is null, with no text change.
        stateListener?.onCollapsed(this)
    }

    fun applyEllipsisWhenLaidOut() {
        if (drawn) {
            applyEllipsis()
        } else {
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener is removed first, so it runs only once.
                    viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    applyEllipsis()
                }
            })
        }
    }

    fun expand() {
        text = fullText
        stateListener?.onExpanded(this)
    }

    fun isClickToExpand() = clickToExpand
    fun setClickToExpand(clickToExpand: Boolean) {
        this.clickToExpand = clickToExpand
    }

    fun isExpanded() = expanded
    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        if (expanded) expand() else applyEllipsisWhenLaidOut()
    }

    fun getCollapsedLines() = collapsedLines
    fun setCollapsedLines(collapsedLines: Int) {
        // The new count is only used the next time the text collapses.
        this.collapsedLines = collapsedLines
    }

    override fun setEllipsize(where: TextUtils.TruncateAt) {
        // The mode is only stored and is not passed to super.
        ellipsizeMode = where
    }

    /**
     * Requests are ignored, so the line limit never comes from this method.
     */
    override fun setMaxLines(maxLines: Int) {
    }
}
