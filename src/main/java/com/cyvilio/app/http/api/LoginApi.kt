/*
 * Login request whose username, password and platform are set through chained setters; getApi
 * names its endpoint, and Bean is a parcelable holder for the token, username, uid and grade.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class LoginApi : BaseApi {

    private var username: String? = null

    /** 密码 */
    private var password: String? = null

    /** 所在平台 */
    private var appPlatform: Int = 0

    /**
     * Each setter stores its value and returns this, so the calls chain in one expression.
     */
    fun setUsername(username: String?): LoginApi {
        this.username = username
        return this
    }

    fun setPassword(password: String?): LoginApi {
        this.password = password
        return this
    }

    fun setAppPlatform(appPlatform: Int): LoginApi {
        this.appPlatform = appPlatform
        return this
    }

    override fun getApi() = "index/doLogin"

    @Parcelize
    data class Bean(
        val accessToken: String? = "",
        val username: String? = "",
        val uid: Int? = 0,
        val grade: String? = ""
    ) : Parcelable
}
