/*
 * Hosts a web page in a BrowserView and mirrors its load state in a StatusLayout. A factory stores
 * the address in the arguments. initData installs the clients, starts the load and shows the
 * loading state. The page client then switches to content when loading finishes, or to an error
 * view whose reload button reloads the page. Pull-to-refresh and the BrowserView refresh callback
 * both land in onRefresh, and the next page finish also stops the refresh spinner.
 */
package com.cyvilio.app.ui.fragment

import action.StatusActions
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import s5.CheckNet
import aop.Log
import base.BaseActivity
import base.BaseListFragment
import com.cyvilio.app.ui.activity.BrowserActivity
import com.cyvilio.app.widget.BrowserView
import com.cyvilio.app.widget.StatusLayout
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.trade.model.ExternalLink
import java.util.Locale

/**
 * 内置浏览器实现
 */
class BrowserFragment : BaseListFragment<BaseActivity>(), StatusActions, OnRefreshListener {

    companion object Factory {
        const val ARG_URL = "url"

        /**
         * 提供一个创建实例的方法
         */
        @Log
        fun newInstance(url: String): BrowserFragment =
            BrowserFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                }
            }

        /**
         * Only the link's url is stored, so the result matches newInstance(webType.url).
         */
        @Log
        fun newInstanceForWebType(webType: ExternalLink): BrowserFragment =
            BrowserFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, webType.url)
                }
            }
    }

    /**
     * Each view is looked up on first access and then cached by lazy, including a null result.
     */
    private val statusLayout: StatusLayout? by lazy { findViewById<StatusLayout>(R.id.hl_browser_hint) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById<SmartRefreshLayout>(R.id.sl_browser_refresh) }
    private val browserView: BrowserView? by lazy { findViewById<BrowserView>(R.id.wv_browser_view) }

    override fun initData() {
        // 设置网页视图客户端
        browserView?.let { webView ->
            webView.setBrowserViewClient(BrowserWebClient())
            webView.setBrowserChromeClient(BrowserView.BrowserChromeClient(webView))
            // 加载网页链接
            webView.loadUrl(getString(ARG_URL)!!)
        }
        // 显示加载中
        showLoading()
    }

    override fun getLayoutId(): Int = R.layout.fragment_browser

    inner class BrowserWebClient : BrowserView.BrowserViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView, url: String) {
            refreshLayout?.finishRefresh()
            showContent()
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // The error view is shown on a later pass of the message queue, and its reload button
            // calls reload on this fragment.
            post {
                retryLoad(this@BrowserFragment)
            }
        }

        private fun retryLoad(fragment: BrowserFragment) {
            fragment.showError(object : StatusLayout.ReloadListener {
                override fun onReload(layout: StatusLayout) {
                    reload()
                }
            })
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Every navigation is consumed: a url without a scheme is dropped, http and https open
            // in a new BrowserActivity, and any other scheme falls through to the final return and
            // is dropped too, so this WebView never follows a link itself.
            val scheme = Uri.parse(url).scheme ?: return true
            when (scheme.lowercase(Locale.getDefault())) {
                "http", "https" -> {
                    // Throws if attachActivity is null.
                    BrowserActivity.start(attachActivity!!, url)
                    return true
                }
            }
            return true
        }
    }

    override fun initView() {
        // 设置网页视图回调
        browserView?.onRefreshListener = this
        // 刷新控件监听
        refreshLayout?.setOnRefreshListener(this)
    }

    /**
     * 刷新网页
     */
    @CheckNet
    fun reload() {
        browserView?.reload()
    }

    override fun getStatusView(): StatusLayout {
        // The !! throws when the hint view was not found, so it must exist in fragment_browser.
        return statusLayout!!
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        reload()
    }

}
