/*
 * Describes the captcha request by its endpoint path; setUuid stores a uuid and returns this so
 * calls chain.
 */
package com.cyvilio.app.http.api

import request.BaseApi

@Suppress("unused")
class CaptchaApi : BaseApi {

    private var uuid: String? = null

    fun setUuid(uuid: String?): CaptchaApi {
        this.uuid = uuid
        return this
    }

    override fun getApi(): String {
        return "index/captcha"
    }
}
