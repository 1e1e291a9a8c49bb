/*
 * Describes the send-email request by its endpoint path; setEmail stores the address and returns
 * this so calls chain.
 */
package com.cyvilio.app.http.api

import request.BaseApi

@Suppress("unused")
class EmailVerifyCodeApi : BaseApi {

    private var email: String? = null

    fun setEmail(email: String?): EmailVerifyCodeApi {
        this.email = email
        return this
    }

    override fun getApi(): String {
        return "index/sendEmail"
    }
}
