package com.cyvilio.app.http.api

import network.BaseApi

@Suppress("unused")
class CaptchaApi : BaseApi {

    private var uuid: String? = null

    /**
     * Returns this so calls chain; a null uuid is stored unchanged.
     */
    fun setUuid(uuid: String?): CaptchaApi {
        this.uuid = uuid
        return this
    }

    override fun path(): String {
        return "index/captcha"
    }
}
