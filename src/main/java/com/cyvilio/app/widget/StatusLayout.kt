package com.cyvilio.app.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.kes.exe.mooex.R

/**
 * Wraps a screen's content and can cover it with a loading state, or with an icon and a hint
 * such as empty or error, with a retry button when a [ReloadListener] is given.
 */
class StatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface ReloadListener {
        fun onReload(layout: StatusLayout)
    }

    private var statusView: View? = null
    private var progressView: View? = null
    private var iconView: ImageView? = null
    private var hintView: TextView? = null
    private var retryView: TextView? = null
    private var reloadListener: ReloadListener? = null

    /** The status view is made on first use and laid over the content, which stays in place. */
    private fun statusView(): View {
        statusView?.let { return it }
        val view = LayoutInflater.from(context).inflate(R.layout.widget_status_layout, this, false)
        progressView = view.findViewById(R.id.pb_status_progress)
        iconView = view.findViewById(R.id.iv_status_icon)
        hintView = view.findViewById(R.id.tv_status_hint)
        retryView = view.findViewById<TextView>(R.id.tv_status_retry).apply {
            setOnClickListener { reloadListener?.onReload(this@StatusLayout) }
        }
        // Taps on the status view must not reach the content below it.
        view.isClickable = true
        addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        statusView = view
        return view
    }

    val isShow: Boolean
        get() = statusView?.visibility == View.VISIBLE

    /** An icon id of 0 shows the spinner alone. */
    fun showLoading(@DrawableRes iconId: Int = 0) {
        val icon = if (iconId == 0) null else ContextCompat.getDrawable(context, iconId)
        showStatus(icon, null, null, true)
    }

    fun show(icon: Drawable?, hint: CharSequence?, listener: ReloadListener?) {
        showStatus(icon, hint, listener, false)
    }

    fun showContent() {
        statusView?.visibility = View.GONE
        reloadListener = null
    }

    private fun showStatus(icon: Drawable?, hint: CharSequence?, listener: ReloadListener?, loading: Boolean) {
        val view = statusView()
        reloadListener = listener
        progressView?.visibility = if (loading) View.VISIBLE else View.GONE
        iconView?.setImageDrawable(icon)
        iconView?.visibility = if (icon == null) View.GONE else View.VISIBLE
        hintView?.text = hint
        hintView?.visibility = if (hint.isNullOrEmpty()) View.GONE else View.VISIBLE
        retryView?.visibility = if (listener == null) View.GONE else View.VISIBLE
        view.visibility = View.VISIBLE
        view.bringToFront()
    }
}
