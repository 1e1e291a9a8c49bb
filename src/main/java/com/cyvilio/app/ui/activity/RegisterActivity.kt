/*
 * Runs a sign-up screen that shows only the form fields allowed by the hide flags in the cached
 * user info, then sends the entered values to the register endpoint. initView turns those flags
 * into the show* booleans, and submitRegister reads the same booleans to send an empty string for
 * any hidden field. initData fetches a captcha image under a fresh captchaId, and that same id
 * goes out with the registration request. Taps reach onClick and go to the email-code request, the
 * submit or a captcha refresh, and the keyboard's done key on the password field can trigger
 * submit too. A successful sign-up opens the login screen with the typed account and password,
 * while a failure shows an error and loads a new captcha.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import aop.Log
import aop.SingleClick

import base.BaseActivity

import com.cyvilio.app.http.api.CaptchaApi
import com.cyvilio.app.http.api.EmailVerifyCodeApi
import com.cyvilio.app.http.api.RegisterApi
import com.cyvilio.app.http.api.UserInfoApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.other.AppCache
import com.cyvilio.widget.view.CountdownView
import com.cyvilio.widget.view.SubmitButton
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.tencent.mmkv.MMKV

import input.InputWatcher

import java.util.UUID

import callback.HttpCallback

import okhttp3.Call

import request.HttpRequest2

import toast.ToastUtils

/**
 *    desc   : 注册界面
 */
class RegisterActivity : BaseActivity(), TextView.OnEditorActionListener {

    /**
     * Each view is found by id on first access and then cached by lazy, so later reads return the
     * same instance.
     */
    val accountTitleView by lazy { findViewById<TextView>(R.id.tv_account_title) }
    val accountEditText by lazy { findViewById<EditText>(R.id.et_register_account) }

    val emailTitleView by lazy { findViewById<TextView>(R.id.tv_register_email_title) }
    val emailLayout by lazy { findViewById<View>(R.id.ly_register_email) }
    val emailEditText by lazy { findViewById<EditText>(R.id.et_register_email) }

    val emailCodeTitleView by lazy { findViewById<TextView>(R.id.tv_register_email_code_title) }
    val emailCodeEditText by lazy { findViewById<EditText>(R.id.et_register_email_code) }
    val countdownView by lazy { findViewById<CountdownView>(R.id.tv_send_email_code) }

    val passwordEditText by lazy { findViewById<EditText>(R.id.et_register_password) }
    val passwordAgainEditText by lazy { findViewById<EditText>(R.id.et_register_password_again) }
    val mobileTitleView by lazy { findViewById<TextView>(R.id.tv_register_mobile_title) }
    val mobileEditText by lazy { findViewById<EditText>(R.id.et_register_mobile) }
    val inviteCodeTitleView by lazy { findViewById<TextView>(R.id.tv_register_invite_code_title) }
    val inviteCodeEditText by lazy { findViewById<EditText>(R.id.et_register_invite_code) }
    val verifyCodeTitleView by lazy { findViewById<TextView>(R.id.tv_verify_code_title) }
    val verifyCodeEditText by lazy { findViewById<EditText>(R.id.et_verify_code) }
    val captchaImageView by lazy { findViewById<ImageView>(R.id.iv_verify_code) }
    val submitButton by lazy { findViewById<SubmitButton>(R.id.btn_login_commit) }


    /**
     * All flags start true and are overwritten in initView; submitRegister also reads them, so a
     * hidden field is sent as an empty string rather than its text.
     */
    var showAccount = true
    var showEmail = true
    var showInvite = true
    var showVerifyCode = true
    var showEmailCode = true
    var showMobile = true


    /**
     * Replaced on each requestCaptcha call; the same value goes with both the captcha image
     * request and the register request.
     */
    var captchaId: String? = ""

    companion object Launcher {

        const val ACCOUNT_EXTRA = "account"
        const val PASSWORD_EXTRA = "password"

        @Log
        fun start(context: Context, account: String? = "", password: String? = "") {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra(ACCOUNT_EXTRA, account);
            intent.putExtra(PASSWORD_EXTRA, password);

            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as an application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }


    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initView() {

        // 设置点击监听
        setOnClickListener(countdownView, captchaImageView, submitButton)

        // If nothing is cached, userInfo is null and every hide check below is false, so all
        // fields are shown.
        val userInfo: UserInfoApi.Bean? =
            MMKV.defaultMMKV().decodeParcelable(
                AppCache.getUserInfoKey(),
                UserInfoApi.Bean::class.java
            )

        showAccount = !(userInfo?.hideAccount == true)
        showEmail = !(userInfo?.hideEmail == true)
        showInvite = !(userInfo?.hideInvite == true)
        showVerifyCode = !(userInfo?.hideCaptcha == true)
        // The email code depends on the email field too: with hideEmail true and hideEmailCode
        // false, showEmail and showEmailCode both end up false.
        showEmailCode = !(userInfo?.hideEmailCode == true || userInfo?.hideEmail == true)
        showMobile = !(userInfo?.hideMobile == true)

        accountTitleView?.visibility = if (showAccount) View.VISIBLE else View.GONE
        accountEditText?.visibility = if (showAccount) View.VISIBLE else View.GONE

        emailTitleView?.visibility = if (showEmail) View.VISIBLE else View.GONE
        emailEditText?.visibility = if (showEmail) View.VISIBLE else View.GONE
        emailLayout?.visibility = if (showEmail) View.VISIBLE else View.GONE

        // The send-code countdown needs both flags, since a code cannot be requested without an
        // email to send it to.
        countdownView?.visibility = if (showEmail && showEmailCode) View.VISIBLE else View.GONE
        emailCodeTitleView?.visibility = if (showEmailCode) View.VISIBLE else View.GONE
        emailCodeEditText?.visibility = if (showEmailCode) View.VISIBLE else View.GONE

        inviteCodeTitleView?.visibility = if (showInvite) View.VISIBLE else View.GONE
        inviteCodeEditText?.visibility = if (showInvite) View.VISIBLE else View.GONE

        verifyCodeTitleView?.visibility = if (showVerifyCode) View.VISIBLE else View.GONE
        verifyCodeEditText?.visibility = if (showVerifyCode) View.VISIBLE else View.GONE
        captchaImageView?.visibility = if (showVerifyCode) View.VISIBLE else View.GONE

        mobileTitleView?.visibility = if (showMobile) View.VISIBLE else View.GONE
        mobileEditText?.visibility = if (showMobile) View.VISIBLE else View.GONE

        passwordEditText?.setOnEditorActionListener(this)

        // 输入框监听
        submitButton?.run {
            // Only the account, password, repeat-password and captcha fields are given to the
            // watcher, with the submit button as main view; email, mobile, invite and email-code
            // are not among them.
            InputWatcher.with(this@RegisterActivity)
                .addView(if (showAccount) accountEditText else null)
                .addView(passwordEditText)
                .addView(passwordAgainEditText)
                .addView(if (showVerifyCode) verifyCodeEditText else null)
                .setMainView(this)
                .build()
        }
    }

    // 请求验证码
    fun requestCaptcha() {
        // A random UUID such as 8-4-4-4-12 hex groups (36 chars) becomes a 32-char string once the
        // four dashes are removed.
        captchaId = UUID.randomUUID().toString()

        // 生成一个图形验证码
        captchaId = captchaId?.replace("-", "")
        HttpRequest2(this)
            .api(CaptchaApi().apply { setUuid(captchaId) })
            .request(object : HttpCallback<Bitmap?>(this) {

                override fun onSuccess(result: Bitmap?) {
                    // A null bitmap makes setImageBitmap clear the image.
                    captchaImageView?.setImageBitmap(result)
                }

                override fun onStart(call: Call) {

                }


                override fun onFail(e: java.lang.Exception?) {
                    super.onFail(e)

                }

                override fun onEnd(call: Call) {

                }
            })

    }

    // 提交注册
    fun submitRegister() {
        HttpRequest2(this)
            .api(
                RegisterApi().apply {
                    setUsername(if (showAccount) accountEditText?.text.toString() else "")
                    setEmail(if (showEmail) emailEditText?.text.toString() else "")
                    setPassword(passwordEditText?.text.toString())
                    setRePassword(passwordAgainEditText?.text.toString())
                    setCaptcha(if (showVerifyCode) verifyCodeEditText?.text.toString() else "")
                    setCaptchaEmail(if (showEmailCode) emailCodeEditText?.text.toString() else "")
                    setInviteCode(if (showInvite) inviteCodeEditText?.text.toString() else "")
                    setMobile(if (showMobile) mobileEditText?.text.toString() else "")
                    // Sends whichever id the most recent requestCaptcha call set, so the typed
                    // code has to match the image loaded last.
                    setUuid(captchaId)
                }
            )
            .request(object : HttpCallback<HttpData<RegisterApi.Bean?>>(this) {
                override fun onSuccess(result: HttpData<RegisterApi.Bean?>) {
                    // After 100 ms the button plays its success state, and 200 ms later the login
                    // screen opens with the typed account and password before this screen
                    // finishes.
                    postDelayed({
                        submitButton?.showSucceed(true)
                        postDelayed({
                            LoginActivity.start(
                                this@RegisterActivity,
                                accountEditText?.text.toString(),
                                passwordEditText?.text.toString()
                            )
                            finish()
                        }, 200)

                    }, 100)
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    // The error state starts 1000 ms after the failure, and showError gets 3000 as
                    // its argument.
                    postDelayed({ submitButton?.showError(3000) }, 1000)
                    // Gives captchaId a new value and loads a new image, so the next submit sends
                    // a new id and needs the code from the new image.
                    requestCaptcha() // 刷新验证码
                }

                override fun onStart(call: Call) {
                    // Puts the button into its progress state as soon as the request starts.
                    submitButton?.showProgress()
                }

                override fun onEnd(call: Call) {

                }
            })
    }

    // 发送邮件验证码
    fun sendEmailCode() {
        //请求发送邮件验证码
        //检查邮箱是否为空
        val email = emailEditText?.text.toString()
        // Only an empty value is rejected here; the address format is not checked.
        if (email.isEmpty()) {
            ToastUtils.show(R.string.input_email_hint_text)
            return
        }
        HttpRequest2(this)
            .api(
                EmailVerifyCodeApi().apply { setEmail(email) }
            )
            .request(object : HttpCallback<HttpData<Void?>>(this) {
                override fun onSuccess(result: HttpData<Void?>) {
                    ToastUtils.show(R.string.common_verify_code_send_hint)
                    // 开始倒计时
                    countdownView?.start()

                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)

                }
            })
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        // Calls onBackPressed and then also finish on the left title-bar tap.
        onBackPressed()
        finish()
    }


    override fun initData() {
        // Loads the first captcha here so that an image and a captchaId exist before the first
        // submit.
        requestCaptcha()
    }

    @SingleClick
    override fun onClick(view: View) {
        // Views are matched by identity against the lazily cached fields, so each click goes to
        // exactly one of the three actions or to none.
        if (view == countdownView) {
            sendEmailCode()
        } else if (view == submitButton) {
            // Hides the keyboard for the focused view before the request starts.
            hideKeyboard(currentFocus)
            submitRegister()
        } else if (view == captchaImageView) {
            requestCaptcha()
        }
    }


    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // 是否点击了输入法的完成键
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 如果当前按钮可点击才执行提交
            val button = submitButton
            // A disabled button makes the done key do nothing here, so the keyboard cannot bypass
            // the button's state.
            if (button != null && button.isEnabled) {
                onClick(button)
                return true
            }
        }
        // Returning false leaves any other action, or a done press while the button is disabled,
        // to the default editor handling.
        return false
    }

    override fun createStatusBarConfig(): ImmersionBar {
        // Keeps the base status bar setup and adds a white navigation bar.
        return super.createStatusBarConfig()
            .navigationBarColor(R.color.white)
    }


}
