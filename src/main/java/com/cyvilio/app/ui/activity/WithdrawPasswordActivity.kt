/*
 * Lets the user change a withdrawal password: it reads an old password and two entries of the new
 * one, checks locally that the two new entries match, and then sends all three values in a
 * ModifyWithdrawPwdApi request. A submit can start from a tap on the commit button or from the
 * Done key on the confirm field, and both paths go through onClick. A successful response shows a
 * tip dialog, and dismissing that dialog closes the screen. The views are looked up lazily, so
 * they must not be read before the content view exists.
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

import toast.ToastUtils

import com.cyvilio.app.http.api.ModifyWithdrawPwdApi
import com.cyvilio.app.http.api.PrimaryAuthInfoApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.ui.dialog.TipDialog
import com.hjq.bar.TitleBar

import util.ViewEffects

import base.BaseDialog


import callback.HttpCallback

import request.HttpRequest2

import aop.Log
import aop.SingleClick

import base.BaseActivity

import input.InputWatcher

import com.kes.exe.mooex.R

class WithdrawPasswordActivity: BaseActivity(), TextView.OnEditorActionListener {
    val oldPasswordInput: EditText? by lazy { findViewById(R.id.et_old_password) }
    val newPasswordInput: EditText? by lazy { findViewById(R.id.et_new_password) }
    val confirmPasswordInput: EditText? by lazy { findViewById(R.id.et_new_password_again) }
    val commitButton: AppCompatButton? by lazy { findViewById(R.id.btn_modify_password_commit) }
    override fun getLayoutId(): Int = R.layout.activity_withdraw_password

    override fun initView() {
        setOnClickListener(commitButton)
        confirmPasswordInput?.setOnEditorActionListener(this@WithdrawPasswordActivity)
        commitButton?.let {
            // Only the two new-password fields are handed to InputWatcher, with the commit button
            // as the main view; the old-password field is left out.
            InputWatcher.with(this).addView(newPasswordInput).addView(confirmPasswordInput).setMainView(it).build()
        }
    }

    override fun initData() {

    }


    @SingleClick override fun onClick(view: View) {
        if(view==commitButton){
            // Only the two new entries are compared, for example "abc1" against "abc2"; a mismatch
            // marks both fields, shows a toast and sends nothing, while the old password is never
            // checked here.
            if(newPasswordInput?.text.toString() != confirmPasswordInput?.text.toString()){
                newPasswordInput?.let { ViewEffects.markError(it) }
                confirmPasswordInput?.let { ViewEffects.markError(it) }
                ToastUtils.show(R.string.common_password_input_unlike)
                return
            }
            // The keyboard is hidden before the request starts so it does not cover the result
            // dialog.
            hideKeyboard(currentFocus)
            submitModify()
        }
    }

    fun submitModify(){
        // All three field values are sent as plain strings, taken as they are at the moment of
        // submit.
        HttpRequest2(this).api(ModifyWithdrawPwdApi().apply {
            setOldPassword(oldPasswordInput?.text.toString())
            setPassword(newPasswordInput?.text.toString())
            setRePassword(confirmPasswordInput?.text.toString())

        }).request(object : HttpCallback<HttpData<PrimaryAuthInfoApi.Bean>>(this){
            // The response body is never read; success only shows the dialog, and finishing on
            // dismiss returns the user to the previous screen.
            override fun onSuccess(data: HttpData<PrimaryAuthInfoApi.Bean>) {
                TipDialog.Builder(this@WithdrawPasswordActivity)
                    .setIcon(R.drawable.tips_finish_ic)
                    .setMessage(getString(R.string.common_password_reset_success_text))
                    .apply { duration = 2000 }
                    .addOnDismissListener(object : BaseDialog.OnDismissListener{
                        override fun onDismiss(dialog: BaseDialog?) {
                            finish()
                        }
                    }).show()
            }
        })
    }

    override fun onLeftClick(bar: TitleBar?) {
        onBackPressed()
        finish()
    }
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Done on the confirm field acts like a tap on commit, but only while the button is
        // enabled; returning false otherwise lets the system handle the action as usual.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (commitButton?.isEnabled == true) {
                onClick(commitButton!!)
                return true
            }
        }
        return false
    }
    companion object{
        @Log
        fun start(context: Context){
            Intent(context,WithdrawPasswordActivity::class.java).let {
                // A context that is not an Activity, such as the application context, needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity.
                if (context !is Activity) {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(it)
            }
        }
    }
}
