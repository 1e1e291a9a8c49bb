/*
 * Shows one notice's title and scrollable body, taken from a parcelable NoticeData passed in the
 * starting intent. start puts the notice under INTENT_PARAMS_NOTICE_INFO, and initData reads it
 * back with the same key and fills both text views.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import annotations.Route
import com.cyvilio.app.http.api.HomeDataApi
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import base.BaseActivity

/**
 *  公告页面
 **/
class NoticeActivity: BaseActivity() {

    private val titleView: TextView? by lazy { findViewById<TextView>(R.id.tv_notice_title) }
    private val contentView: TextView? by lazy { findViewById<TextView>(R.id.tv_notice_content) }

    private var noticeData: HomeDataApi.NoticeData? = null

    companion object {
        const val INTENT_PARAMS_NOTICE_INFO = "intent_params_notice_info";
        @Route
        fun start(context: Context, noticeData: HomeDataApi.NoticeData) = context.run {
            val intent = Intent(this, NoticeActivity::class.java).apply {
                putExtra(INTENT_PARAMS_NOTICE_INFO, noticeData)
            }
            // Starting an activity from a non-activity context, such as an application or service,
            // needs FLAG_ACTIVITY_NEW_TASK or Android throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notice
    }

    override fun initView() {
        // Lets a long notice scroll inside the text view itself.
        this.contentView?.movementMethod = ScrollingMovementMethod()
    }

    override fun initData() {
        // On API 33 and later the typed overload is used, while older releases only have the
        // untyped one. With no extra present, both text views are set to null and show nothing.
        this.noticeData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only for Android 13 and later.
            intent?.getParcelableExtra(INTENT_PARAMS_NOTICE_INFO, HomeDataApi.NoticeData::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getParcelableExtra(INTENT_PARAMS_NOTICE_INFO)
        }
        titleView?.text = noticeData?.title
        contentView?.text = noticeData?.content
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        onBackPressed()
        finish()
    }
}
