/*
 * Offers two ways to reach customer service, both driven by the user info bean cached in the
 * default MMKV store under AppCache.getUserInfoKey(). One bar opens that bean's service URL in an
 * external browser. The other opens ServiceActivity in the app with the whole bean. When no bean
 * is cached, neither tap does anything.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import aop.SingleClick
import annotations.Route
import com.cyvilio.app.http.api.UserInfoApi
import com.cyvilio.app.other.AppCache
import com.kes.exe.mooex.R
import com.tencent.mmkv.MMKV
import base.BaseActivity

/**
 *  在线客服
 **/
class OnlineCustomActivity: BaseActivity() {

    companion object {
        @Route
        fun start(context: Context) {
            val intent = Intent(context, OnlineCustomActivity::class.java)
            // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, as Android
            // requires a task to put the new screen in.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_online_custom

    override fun initView() {
         this.setOnClickListener(R.id.bar_online, R.id.bar_line)
    }

    override fun initData() {

    }

    @SingleClick
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bar_line -> {
                val mmkv = MMKV.defaultMMKV()
                // The bean is read afresh on each tap, so changes stored since the screen opened
                // are picked up.
                val bean = mmkv.decodeParcelable(AppCache.getUserInfoKey(), UserInfoApi.Bean::class.java)
                val intent = Intent("android.intent.action.VIEW")
                intent.addCategory("android.intent.category.BROWSABLE")
                // Surrounding whitespace is trimmed so a padded URL still parses, and a link made
                // only of spaces becomes empty and is skipped.
                val serviceLink = bean?.serviceUrl?.trim()
                // With no link there is nothing to open.
                if (serviceLink.isNullOrEmpty()) return
                intent.data = Uri.parse(serviceLink)
                // A phone with no browser leaves the tap without effect.
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
            }
            R.id.bar_online -> {
                val mmkv = MMKV.defaultMMKV()
                val bean = mmkv.decodeParcelable(AppCache.getUserInfoKey(), UserInfoApi.Bean::class.java)
                // Without a cached bean nothing opens and no message is shown.
                bean?.let {
                    ServiceActivity.start(this, it);
                }
            }
        }
    }
}
