package com.cyvilio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * The in-app browser: a WebView with JavaScript on, that follows its host's lifecycle and hands
 * its refresh listener to the refresh layout around it.
 */
class BrowserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    /** Pulling the refresh layout that holds this view calls this listener. */
    var onRefreshListener: OnRefreshListener? = null
        set(value) {
            field = value
            (parent as? RefreshLayout)?.setOnRefreshListener(value)
        }

    fun setBrowserViewClient(client: BrowserViewClient) {
        webViewClient = client
    }

    fun setBrowserChromeClient(client: BrowserChromeClient) {
        webChromeClient = client
    }

    /** Pauses with the owner, resumes with it and is destroyed with it. */
    fun setLifecycleOwner(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> onResume()
                Lifecycle.Event.ON_PAUSE -> onPause()
                Lifecycle.Event.ON_DESTROY -> {
                    stopLoading()
                    destroy()
                }
                else -> Unit
            }
        })
    }

    /** Page events of a BrowserView; override what the screen needs. */
    open class BrowserViewClient : WebViewClient()

    /** Progress, title and icon of the page shown in [browserView]. */
    open class BrowserChromeClient(protected val browserView: BrowserView) : WebChromeClient()
}
