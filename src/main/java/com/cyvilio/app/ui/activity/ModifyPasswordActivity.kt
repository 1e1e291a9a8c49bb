/*
 * Lets the user change their password by entering the old password and the new one twice. The new
 * and confirmation fields are compared on the device before ModifyPwdApi is called. The same
 * submit path runs from the commit button and from the keyboard's Done action on the confirmation
 * field. A successful request shows a tip dialog, and FinishCallback closes the screen when that
 * dialog finishes.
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
import androidx.appcompat.widget.AppCompatButton
import aop.Log
import aop.SingleClick
import toast.ToastUtils
import com.cyvilio.app.http.api.ModifyPwdApi
import com.cyvilio.app.http.api.PrimaryAuthInfoApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.ui.dialog.TipDialog
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import util.EditTextHelper
import callback.HttpCallback
import request.HttpRequest2
import base.BaseActivity
import input.InputWatcher

/**
 * 修改密码
 */
class ModifyPasswordActivity : BaseActivity(), TextView.OnEditorActionListener {

    /**
     * From a non-Activity context, Android needs FLAG_ACTIVITY_NEW_TASK to start an activity, so
     * the flag is added only in that case.
     */
    companion object Launcher {
        @Log
        fun start(context: Context) {
            val intent = Intent(context, ModifyPasswordActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val oldPasswordField: EditText? by lazy { findViewById<EditText>(R.id.et_old_password) }
    private val newPasswordField: EditText? by lazy { findViewById<EditText>(R.id.et_new_password) }
    private val confirmPasswordField: EditText? by lazy { findViewById<EditText>(R.id.et_new_password_again) }
    private val commitButton: AppCompatButton? by lazy { findViewById<AppCompatButton>(R.id.btn_modify_password_commit) }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_password
    }

    override fun initView() {
        setOnClickListener(commitButton)
        confirmPasswordField?.setOnEditorActionListener(this)
        // InputWatcher ties the three fields to the commit button as its main view. onEditorAction
        // checks the button's enabled state, so the keyboard shortcut follows the same gate as
        // tapping the button.
        commitButton?.let {
            InputWatcher.with(this)
                .addView(oldPasswordField)
                .addView(newPasswordField)
                .addView(confirmPasswordField)
                .setMainView(it)
                .build()
        }
    }

    override fun initData() {
    }

    /**
     * The request carries all three field values as typed, including the confirmation, which the
     * server receives alongside the new password.
     */
    private fun submitPasswordChange() {
        HttpRequest2(this@ModifyPasswordActivity)
            .api(ModifyPwdApi().apply {
                setOldPassword(oldPasswordField?.text.toString())
                setPassword(newPasswordField?.text.toString())
                setRePassword(confirmPasswordField?.text.toString())
            })
            .request(object :
                HttpCallback<HttpData<PrimaryAuthInfoApi.Bean>>(this@ModifyPasswordActivity) {
                override fun onSuccess(data: HttpData<PrimaryAuthInfoApi.Bean>) {
                    val tipDialog = TipDialog.Builder(this@ModifyPasswordActivity)
                        .setIcon(R.drawable.tips_finish_ic)
                        .setMessage(getString(R.string.common_password_reset_success_text))
                    // The dialog stays up for this duration; the screen closes only when the
                    // finish listener fires.
                    tipDialog.duration = 2000
                    tipDialog.setOnFinishListener(FinishCallback(this@ModifyPasswordActivity))
                        .show()
                }
            })
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        onBackPressed()
        finish()
    }

    @SingleClick
    override fun onClick(view: View) {
        if (view === commitButton) {
            val newPass = newPasswordField?.text.toString()
            val confirmPass = confirmPasswordField?.text.toString()
            // A mismatch clears both new-password fields and sends no request; the old password
            // field is kept.
            if (newPass != confirmPass) {
                newPasswordField?.let { EditTextHelper.clear(it) }
                confirmPasswordField?.let { EditTextHelper.clear(it) }
                ToastUtils.show(R.string.common_password_input_unlike)
                return
            }
            // The keyboard is hidden before the request so the success dialog is not covered by
            // it.
            hideKeyboard(currentFocus)
            submitPasswordChange()
        }
    }

    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Returning true consumes Done only when a submit was attempted; otherwise false lets the
        // editor handle the action in its default way.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val button = commitButton
            if (button != null && button.isEnabled) {
                onClick(button)
                return true
            }
        }
        return false
    }

}
