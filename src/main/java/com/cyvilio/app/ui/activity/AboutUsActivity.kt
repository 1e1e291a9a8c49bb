/*
 * Shows a screen whose text body is HTML fetched from AboutUsApi. Once the base activity has set
 * up its views, initView makes the text view scrollable and initData starts the request. The
 * success callback renders the returned markup into that view.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import annotations.Route
import base.BaseActivity
import callback.HttpCallback
import com.cyvilio.app.http.api.AboutUsApi
import com.cyvilio.app.http.model.HttpData
import com.kes.exe.mooex.R
import okhttp3.Call
import request.HttpRequest2

class AboutUsActivity : BaseActivity() {

    companion object {
        @Route
        fun start(context: Context) {
            val intent = Intent(context, AboutUsActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not itself an Activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The lookup is lazy, so it resolves on first use after the layout is inflated and yields null
     * if tv_content is absent.
     */
    private val contentView: TextView? by lazy { findViewById<TextView>(R.id.tv_content) }


    private fun loadContent() {
        // 获取关于我们H5内容
        HttpRequest2(this)
            .api(AboutUsApi())
            .request(object : HttpCallback<HttpData<String>>(this) {
                override fun onStart(call: Call?) {
                    super.onStart(call)
                }

                override fun onSuccess(data: HttpData<String>) {
                    // fromHtml turns the markup into styled spans, so tags in the response are
                    // displayed as formatting rather than as text.
                    contentView?.text = Html.fromHtml(data.data)
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView() {
        // The movement method lets the TextView scroll long content itself, without a ScrollView
        // around it.
        contentView?.movementMethod = ScrollingMovementMethod()
    }

    override fun initData() {
        loadContent()
    }
}
