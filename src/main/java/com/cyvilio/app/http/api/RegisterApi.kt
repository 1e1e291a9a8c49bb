/*
 * Collects registration inputs through chainable setters, each of which stores one value and
 * returns the same instance, and names the register endpoint. Every field starts null until its
 * setter runs. The class itself does not check that fields are set, that password equals
 * rePassword, or which of mobile and email is filled.
 */
package com.cyvilio.app.http.api

import request.BaseApi

class RegisterApi : BaseApi {

    private var username: String? = null
    private var mobile: String? = null
    private var email: String? = null
    private var password: String? = null
    private var rePassword: String? = null
    private var inviteCode: String? = null
    private var uuid: String? = null
    private var captcha: String? = null
    private var captchaEmail: String? = null

    /**
     * Passing null leaves the field null, the same as never calling the setter.
     */
    fun setUsername(username: String?): RegisterApi {
        this.username = username
        return this
    }

    fun setMobile(mobile: String?): RegisterApi {
        this.mobile = mobile
        return this
    }

    fun setEmail(email: String?): RegisterApi {
        this.email = email
        return this
    }

    fun setPassword(password: String?): RegisterApi {
        this.password = password
        return this
    }

    fun setRePassword(rePassword: String?): RegisterApi {
        this.rePassword = rePassword
        return this
    }

    fun setInviteCode(inviteCode: String?): RegisterApi {
        this.inviteCode = inviteCode
        return this
    }

    fun setUuid(uuid: String?): RegisterApi {
        this.uuid = uuid
        return this
    }

    fun setCaptcha(captcha: String?): RegisterApi {
        this.captcha = captcha
        return this
    }

    fun setCaptchaEmail(captchaEmail: String?): RegisterApi {
        this.captchaEmail = captchaEmail
        return this
    }

    override fun getApi(): String = "index/doRegisterEmail"

    /**
     * Declares no fields, so no response data is modeled for this request.
     */
    class Bean
}
