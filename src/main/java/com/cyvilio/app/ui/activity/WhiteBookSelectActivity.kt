/*
 * Shows three bars, each tied to one language of a white paper, and opens the matching PDF in
 * PDFActivity when a bar is tapped. Each tap builds the document address from a relative upload
 * path and the base address kept in AppCache.
 */
package com.cyvilio.app.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.cyvilio.app.other.AppCache
import com.cyvilio.widget.layout.SettingBar
import com.kes.exe.mooex.R
import base.BaseActivity

class WhiteBookSelectActivity : BaseActivity() {

    /**
     * The bars are looked up lazily, on first use, so they must not be read before the layout from
     * getLayoutId is in place; initView is their first reader.
     */
    val enBar by lazy { findViewById<SettingBar>(R.id.bar_book_en) }
    val jpBar by lazy { findViewById<SettingBar>(R.id.bar_book_jp) }
    val koBar by lazy { findViewById<SettingBar>(R.id.bar_book_ko) }
    companion object {

        /**
         * Unlike WithdrawActivity.start, this adds no new-task flag, so it is meant to be called
         * with an Activity context.
         */
        fun start(context: Context) {
            val intent = Intent(context, WhiteBookSelectActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_white_book_select
    }

    override fun initView() {
        setOnClickListener(enBar,jpBar,koBar)
    }

    override fun initData() {

    }

    @aop.SingleClick
    override fun onClick(view:View) {
        super.onClick(view)
        // The branches compare the clicked view with the lazily found bars, so only those three
        // views lead anywhere.
        when(view) {
            enBar -> {
                var url = "/uploads/whitePaper_en.pdf"
                // relative paths are resolved against the cached base address
                if (!url.contains("http")) {
                    url = AppCache.getMoApiBaseUrl() + url
                }
                PDFActivity.start(this, url)
            }
            jpBar -> {
                var url = "/uploads/whitePaper_jp.pdf"
                // For example, with a cached base B, the path becomes B followed by
                // /uploads/whitePaper_jp.pdf.
                if (!url.contains("http")) {
                    url = AppCache.getMoApiBaseUrl() + url
                }
                PDFActivity.start(this, url)
            }
            koBar -> {
                var url = "/uploads/whitePaper_ko.pdf"
                if (!url.contains("http")) {
                    url = AppCache.getMoApiBaseUrl() + url
                }
                PDFActivity.start(this, url)
            }
        }
    }
}
