/*
 * Shows a user's service page in an in-app browser. start() does nothing when the bean's
 * serviceUrl is empty; otherwise it passes the bean under AppCache's user-info key. initData reads
 * the bean back, shows the loading state, attaches both clients and loads the URL. PageClient
 * toggles the progress bar, ends pull-to-refresh and shows content when a page finishes, or posts
 * an error view whose reload calls reload(). ChromeClient copies titles and progress to the
 * screen, and the back key walks web history before closing.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import com.cyvilio.app.http.api.UserInfoApi
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.widget.BrowserView
import com.cyvilio.app.widget.StatusLayout
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import action.StatusActions
import base.BaseActivity

/**
 * Pull-to-refresh and the error view's reload both route to reload(), which reloads whatever page
 * the browser view currently shows.
 */
class ServiceActivity : BaseActivity(), StatusActions, OnRefreshListener {

    companion object {
        @s5.CheckNet
        @aop.Log
        fun start(context: Context, bean: UserInfoApi.Bean) {
            // TextUtils.isEmpty is true for both null and "", so either case returns without
            // starting anything.
            if (TextUtils.isEmpty(bean.serviceUrl)) {
                // 地址为空就不跳转网页了
                return
            }
            val intent = Intent(context, ServiceActivity::class.java)
            // Writer and reader share the key from AppCache, so getExtra in initData finds the
            // bean under the same name.
            intent.putExtra(AppCache.getUserInfoKey(), bean)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        // 显示错误提示图标
        private fun showReloadHint(activity: ServiceActivity) {
            // Shows the status layout's error view. Its reload callback calls reload(), the same
            // path as pull-to-refresh.
            activity.showError(object : StatusLayout.ReloadListener {
                override fun onReload(layout: StatusLayout) {
                    activity.reload()
                }
            })
        }
    }

    // 状态布局
    private val statusLayout: StatusLayout? by lazy { findViewById<StatusLayout>(R.id.hl_browser_hint) }
    // 进度条
    private val progressBar: ProgressBar? by lazy { findViewById<ProgressBar>(R.id.pb_browser_progress) }
    // 刷新布局
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById<SmartRefreshLayout>(R.id.sl_browser_refresh) }
    // 浏览器视图
    private val browserView: BrowserView? by lazy { findViewById<BrowserView>(R.id.wv_browser_view) }

    override fun getLayoutId(): Int = R.layout.activity_browser

    override fun onLeftClick(bar: TitleBar?) {
        finish()
    }

    override fun onRightClick(bar: TitleBar?) {}

    override fun getStatusView(): StatusLayout? {
        return statusLayout
    }

    /**
     * [OnRefreshListener]
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        reload()
    }

    private var userInfo: UserInfoApi.Bean? = null

    override fun initData() {
        // 从 Intent 中读取参数
        userInfo = getExtra(AppCache.getUserInfoKey())
        // The loading state stays until onPageFinished calls showContent or an error view replaces
        // it.
        showLoading()
        browserView?.run {
            setBrowserViewClient(PageClient()) // 设置网页视图客户端
            setBrowserChromeClient(ChromeClient(this)) // 设置网页视图客户端
            // If the extra or its serviceUrl is null, no page loads and the loading state is not
            // cleared here.
            userInfo?.serviceUrl?.let { loadUrl(it) } // 加载网页
        }
    }

    override fun initView() {
        browserView?.setLifecycleOwner(this)
        refreshLayout?.setOnRefreshListener(this)
    }

    //region 浏览器相关逻辑

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 向上翻轶一页网页
        browserView?.let { browserView ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is consumed only when there is web history. Otherwise the default handling
                // runs, which normally closes the activity.
                if (browserView.canGoBack()) {
                    browserView.goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 重新加载网页
     */
    @s5.CheckNet
    fun reload() {
        browserView?.reload()
    }

    private inner class PageClient : BrowserView.BrowserViewClient() {

        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
            // Made visible on each page start and hidden again in onPageFinished.
            progressBar?.visibility = View.VISIBLE
        }

        /**
         * [BrowserViewClient]
         */
        override fun onPageFinished(view: WebView, url: String) {
            progressBar?.visibility = View.GONE
            refreshLayout?.finishRefresh()
            // Runs for every finished page, so a reload that succeeds after an error brings the
            // content back.
            showContent()
        }

        /**
         * [BrowserViewClient]
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // Posting defers the error view until after this callback returns, instead of
            // switching the layout inside it.
            val runnable = Runnable { showReloadHint(this@ServiceActivity) }
            post(runnable)
        }
    }

    private inner class ChromeClient constructor(view: BrowserView) : BrowserView.BrowserChromeClient(view) {

        /**
         * [BrowserChromeClient]
         */
        override fun onReceivedTitle(view: WebView, title: String?) {
            // Null titles are ignored, so the previous title stays.
            title?.let { setTitle(it) }
        }

        /**
         * [BrowserChromeClient]
         */
        override fun onReceivedIcon(view: WebView, icon: Bitmap?) {}

        /**
         * [BrowserChromeClient]
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // WebView reports progress from 0 to 100, which matches ProgressBar's default maximum
            // of 100.
            progressBar?.let { it.progress = newProgress }
        }
    }
}
