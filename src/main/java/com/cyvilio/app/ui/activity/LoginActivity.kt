/*
 * Shows the login form and sends its account and password to the server. A success stores the
 * returned login info, opens Home and closes this screen. start can pre-fill the form through its
 * extras, which initData copies into the fields. The button and the keyboard's done key both lead
 * to onClick, which hides the keyboard and calls submitLogin, and the button's progress, success
 * and error states follow the request's callbacks.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import aop.Log
import aop.SingleClick

import base.BaseActivity

import callback.HttpCallback

import com.cyvilio.app.http.api.LoginApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.other.AppCache
import com.cyvilio.widget.view.SubmitButton
import com.gyf.immersionbar.ImmersionBar
import com.kes.exe.mooex.R
import com.tencent.mmkv.MMKV

import input.InputWatcher

import okhttp3.Call

import request.HttpRequest2

/**
 *    desc   : 登录界面
 */
class LoginActivity : BaseActivity(), TextView.OnEditorActionListener {

    /**
     * Each view is found on first use and then kept; the ?. calls below make a layout without one
     * of these ids do nothing instead of failing.
     */
    private val accountEditText by lazy { findViewById<EditText>(R.id.et_login_account) }
    private val passwordEditText by lazy { findViewById<EditText>(R.id.et_login_password) }
    private val submitButton by lazy { findViewById<SubmitButton>(R.id.btn_login_commit) }
    private val registerView by lazy { findViewById<TextView>(R.id.tv_login_register) }

    companion object Launcher {

        const val ACCOUNT_EXTRA = "account"
        const val PASSWORD_EXTRA = "password"

        /** The platform the login is made from: this app. */
        private const val APP_PLATFORM_ANDROID = 1

        /** Opens the login screen, with the form filled when an account and password are given. */
        @Log
        fun start(context: Context, account: String? = "", password: String? = "") {
            val intent = Intent(context, LoginActivity::class.java)
            // The empty-string defaults leave the form blank when start gets only a context, as
            // the token-expiry sign-out in RequestHandler calls it.
            intent.putExtra(ACCOUNT_EXTRA, account)
            intent.putExtra(PASSWORD_EXTRA, password)
            // Token expiry starts this screen from the application context, which has no task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        setOnClickListener(submitButton, registerView)
        passwordEditText?.setOnEditorActionListener(this)
        // The login button stays disabled until both fields have text.
        submitButton?.run {
            InputWatcher.with(this@LoginActivity)
                .addView(accountEditText)
                .addView(passwordEditText)
                .setMainView(this)
                .build()
        }
    }

    override fun initData() {
        accountEditText?.setText(getString(ACCOUNT_EXTRA))
        passwordEditText?.setText(getString(PASSWORD_EXTRA))
    }

    // 提交登录
    fun submitLogin() {
        // The request sends the fields' text exactly as typed, without trimming, and marks the
        // platform as this app.
        HttpRequest2(this)
            .api(
                LoginApi()
                    .setUsername(accountEditText?.text.toString())
                    .setPassword(passwordEditText?.text.toString())
                    .setAppPlatform(APP_PLATFORM_ANDROID)
            )
            .request(object : HttpCallback<HttpData<LoginApi.Bean?>>(this) {

                override fun onStart(call: Call?) {
                    // The button shows progress while the request runs, until onSuccess or onFail
                    // replaces that state.
                    submitButton?.showProgress()
                }

                override fun onSuccess(result: HttpData<LoginApi.Bean?>) {
                    // The token and user travel with every later request and open Home on the
                    // next start.
                    MMKV.defaultMMKV().encode(AppCache.getLoginInfoKey(), result.data)
                    submitButton?.showSucceed(true)
                    HomeActivity.start(this@LoginActivity)
                    // finish takes the login screen off the back stack, so pressing back in Home
                    // does not come back here.
                    finish()
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    // super.onFail runs first, and then the button switches from progress to its
                    // error state.
                    submitButton?.showError(3000)
                }

                override fun onEnd(call: Call?) {

                }
            })
    }

    @SingleClick
    override fun onClick(view: View) {
        if (view == submitButton) {
            hideKeyboard(currentFocus)
            submitLogin()
        } else if (view == registerView) {
            RegisterActivity.start(this)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The done key logs in only while the input watcher has the button enabled.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val button = submitButton
            if (button != null && button.isEnabled) {
                onClick(button)
                // Returning true marks the action as handled; returning false lets the keyboard
                // treat it as usual.
                return true
            }
        }
        return false
    }

    /**
     * Keeps the base status-bar settings and adds a white navigation bar.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .navigationBarColor(R.color.white)
    }
}
