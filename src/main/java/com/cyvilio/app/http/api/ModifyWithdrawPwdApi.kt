/*
 * Same shape as the login password change, aimed at the fund password endpoint: three fields, each
 * set by a setter that returns this for chaining.
 */
package com.cyvilio.app.http.api

import request.BaseApi

/**
 * 修改资金密码
 */
class ModifyWithdrawPwdApi : BaseApi {

    override fun getApi(): String = "user/doWithdrawPassword"

    /**
     * Null until set; nothing here checks that password equals rePassword.
     */
    private var oldPassword: String? = null
    private var password: String? = null
    private var rePassword: String? = null

    fun setOldPassword(oldPassword: String?): ModifyWithdrawPwdApi {
        this.oldPassword = oldPassword
        return this
    }

    fun setPassword(password: String?): ModifyWithdrawPwdApi {
        this.password = password
        return this
    }

    fun setRePassword(rePassword: String?): ModifyWithdrawPwdApi {
        this.rePassword = rePassword
        return this
    }

}
