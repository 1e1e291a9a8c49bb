/*
 * Shows a web address on its own screen. start puts the address in the intent under URL_KEY, and
 * initView passes it to a BrowserFragment placed in the fragment container, adding that fragment
 * only once.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import aop.Log
import base.BaseActivity
import com.cyvilio.app.ui.fragment.BrowserFragment
import com.kes.exe.mooex.R

/**
 *    desc   : 浏览器界面, showing a web page in a BrowserFragment
 */
class BrowserActivity : BaseActivity() {

    companion object {

        /**
         * Name of the intent extra that start writes the address into and initView reads it back
         * from.
         */
        const val URL_KEY = "url"

        @Log
        fun start(context: Context, url: String) {
            // An empty address opens nothing.
            if (TextUtils.isEmpty(url)) {
                return
            }
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra(URL_KEY, url)
            // A context that is not an Activity, such as the application, has no task to join, so
            // starting from it needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_browser_host
    }

    override fun initView() {
        // After a recreation the fragment manager has already restored the page's fragment.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container_view) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container_view, BrowserFragment.newInstance(getString(URL_KEY)))
                .commit()
        }
    }

    override fun initData() {
    }
}
