/*
 * Carries the endpoint and inputs for changing the login password; each setter returns this, so
 * calls chain.
 */
package com.cyvilio.app.http.api

import request.BaseApi

/**
 * 修改密码
 */
class ModifyPwdApi : BaseApi {

    override fun getApi(): String = "user/doPassword"

    /**
     * Null until set; nothing here compares password with rePassword.
     */
    private var oldPassword: String? = null
    private var password: String? = null
    private var rePassword: String? = null

    fun setOldPassword(oldPassword: String?): ModifyPwdApi {
        this.oldPassword = oldPassword
        return this
    }

    fun setPassword(password: String?): ModifyPwdApi {
        this.password = password
        return this
    }

    fun setRePassword(rePassword: String?): ModifyPwdApi {
        this.rePassword = rePassword
        return this
    }

}
