/*
 * Downloads a PDF from a URL passed in the launching intent, saves it to the public Downloads
 * folder, stores the saved path in MMKV and shows it in a PDFView. The two start helpers build the
 * intent, and initData then configures the WebView and begins the first download. Pull-to-refresh,
 * onReload and the status-layout retry all call downloadPdf again. The download listener moves the
 * progress bar, and showPdf then ends the loading state and renders the file. The WebView clients
 * only update progress, title and icon, and show the error layout.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import toast.ToastUtils
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.widget.BrowserView
import com.cyvilio.app.widget.StatusLayout
import com.github.barteksc.pdfviewer.PDFView
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.io.File
import oa.DownloadListener
import pa.HttpMethod
import qa.DownloadRequest
import action.StatusActions
import s5.CheckNet
import aop.Log
import aop.Permissions
import base.BaseActivity
import app.trade.model.ExternalLink

class PDFActivity : BaseActivity(), StatusActions, OnRefreshListener  {

    private val statusLayout: StatusLayout? by lazy { findViewById(R.id.hl_browser_hint) }
    private val progressBar: ProgressBar? by lazy { findViewById(R.id.pb_browser_progress) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.sl_browser_refresh) }
    private val browserView: BrowserView? by lazy { findViewById(R.id.wv_browser_view) }
    private val pdfView: PDFView? by lazy { findViewById(R.id.pdf_view) }

    companion object {

        const val URL_KEY = "url"

        @CheckNet
        @Log
        fun start(context: Context, url: String) {
            // TextUtils.isEmpty is true for both null and "", so an empty URL launches nothing and
            // fails silently.
            if (TextUtils.isEmpty(url)) {
                return
            }

            val intent = Intent(context, PDFActivity::class.java)
            intent.putExtra(URL_KEY, url)
            // A context that is not an Activity, such as the Application, has no task to start
            // into, so the activity must open in a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @CheckNet
        @Log
        fun startWithWebType(context: Context, webType: ExternalLink) {
            // Same guard and intent as start, but takes the URL from the ExternalLink, so both
            // entry points hand the activity the same extra.
            if (TextUtils.isEmpty(webType.url)) {
                return
            }

            val intent = Intent(context, PDFActivity::class.java)
            intent.putExtra(URL_KEY, webType.url)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pdf
    }

    override fun initData() {
        // The loading state stays until showPdf or onPageFinished calls showContent, or until an
        // error replaces it.
        showLoading()
        browserView?.settings?.run {
            javaScriptEnabled = true
            allowFileAccess = true
            setBuiltInZoomControls(true)
            setSupportZoom(true)
            displayZoomControls = false
        }

        browserView?.apply {
            setBrowserViewClient(BrowserClient())
            setBrowserChromeClient(ChromeClient(this))
        }
        // Downloading starts straight away, so the PDF loads without any user action; the WebView
        // clients only react to pages the WebView itself loads.
        downloadPdf();
    }

    override fun initView() {
        // Refresh from either the browser view or the refresh layout ends up in onRefresh, and
        // each refresh starts a new download.
        browserView?.onRefreshListener = this
        refreshLayout?.setOnRefreshListener(this)
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        finish()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        downloadPdf();
    }

    inner class BrowserClient : BrowserView.BrowserViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            progressBar?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            progressBar?.visibility = View.GONE
            refreshLayout?.finishRefresh()
            showContent()
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // Show the error layout; retrying downloads the PDF again
            this@PDFActivity.post { showError(StatusRetryListener(this@PDFActivity)) }
        }
    }

    inner class ChromeClient(browser: BrowserView) : BrowserView.BrowserChromeClient(browser) {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progressBar?.progress = newProgress
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            // A null title is ignored, so the current title bar text stays.
            title ?: return
            setTitle(title)
        }

        override fun onReceivedIcon(view: WebView, icon: Bitmap?) {
            icon ?: return
            setTitleIcon(BitmapDrawable(resources, icon))
        }
    }

    override fun getStatusView(): StatusLayout? {
        return statusLayout
    }

    @CheckNet
    fun onReload(){
        downloadPdf()
    }

    /**
     * Clears the WebView's history, cache and form data when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        browserView?.apply {
            clearHistory()
            clearCache(true)
            clearFormData()
        }
    }

    /**
     * 按下返回键时触发
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 如果按下的是返回键，并且 WebView 可以返回
        if (browserView != null && keyCode == KeyEvent.KEYCODE_BACK && browserView?.canGoBack() == true) {
            // 返回上一页面
            browserView?.goBack()
            // Returning true consumes the back key while the WebView has history; otherwise the
            // default handling closes the activity.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Holds the activity so that the error layout's retry button can call downloadPdf on it.
     */
    class StatusRetryListener(val activity: PDFActivity) : StatusLayout.ReloadListener {
        override fun onReload(statusLayout: StatusLayout) {
            activity.downloadPdf()
        }
    }

    /**
     * Each call writes to a new file name built from whole seconds, for example 1234567 ms gives
     * whitePaper1234.pdf. Two calls in the same second therefore target the same file.
     */
    @Permissions("android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
    fun downloadPdf() {
        // Target file in the public Downloads folder
        val filesDirectory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"whitePaper" + System.currentTimeMillis() / 1000 + ".pdf")

        // 创建请求对象
        val request = DownloadRequest(this)
                .method(HttpMethod.GET)
                .url(getString(URL_KEY)!!)

        // 设置请求保存到的文件对象
        request.downloadFile = filesDirectory;

        // The listener runs the UI side of the download: the progress bar while it runs, then
        // showPdf on success, or a toast and finish on failure.
        request.downloadListener = object : DownloadListener {
            override fun onStart(file: File?) {
                progressBar?.visibility = View.VISIBLE
            }
            override fun onProgress(file: File?, progress: Int) {
                progressBar?.progress = progress
            }

            // The skip flag is ignored, so both completion callbacks store the path and show the
            // PDF the same way.
            override fun onComplete(file: File?, skip: Boolean) {
                onComplete(file)
            }

            override fun onComplete(file: File?) {
                // A null file gives a null path, which is stored in MMKV as it is.
                val pdf = file?.absolutePath
                val mmkv = MMKV.defaultMMKV()
                // The absolute path of the latest download is stored under
                // AppCache.getDefaultBookPdfKey(), and each download replaces the previous value.
                mmkv.encode(AppCache.getDefaultBookPdfKey(), pdf)
                showPdf(pdf)
            }

            // Byte counts are unused; progress comes only from onProgress.
            override fun onBytes(file: File?, downloadByte: Long, totalByte: Long) {

            }

            // A download failure closes the screen instead of showing the status layout, so the
            // retry listener is reached only through WebView errors.
            override fun onError(file: File?, e: java.lang.Exception?) {
                ToastUtils.show(R.string.status_layout_error_request)
                finish()
            }

            override fun onEnd(file: File?) {

            }
        }

        // 开始下载
        request.start()
    }



    /**
     * Hides the progress bar, ends any refresh animation and switches the status layout to content
     * before the PDFView loads the file.
     */
    @Permissions("android.permission.MANAGE_EXTERNAL_STORAGE")
    fun showPdf(pdf: String?){
        progressBar?.visibility = View.GONE
        refreshLayout?.finishRefresh()
        showContent()
        // The document opens on its first page, and pages are swiped vertically because horizontal
        // swiping is turned off.
        pdfView?.fromFile(File(pdf!!))?.defaultPage(0)?.enableSwipe(true)?.swipeHorizontal(false)?.load()
    }

}
