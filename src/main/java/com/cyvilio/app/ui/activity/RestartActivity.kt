/*
 * Shows a crash hint after relaunching the app: it supplies no layout and, in initData, starts the
 * splash screen, closes itself and shows a toast. The companion launchers add
 * FLAG_ACTIVITY_NEW_TASK when given a non-Activity context.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import toast.ToastUtils
import com.kes.exe.mooex.R
import base.BaseActivity

/**
 *    desc   : 崩溃界面
 */
class RestartActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView() {}

    override fun initData() {
        openSplash(this)
        finish()
        ToastUtils.show(R.string.common_crash_hint)
    }

    companion object {

        fun openSplash(context: Context) {
            val intent = Intent(context, SplashActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the Application.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun openRestart(context: Context) {
            val intent = Intent(context, RestartActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }
}
