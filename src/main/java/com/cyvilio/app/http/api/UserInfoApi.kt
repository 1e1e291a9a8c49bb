package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

/**
 * The app's settings for this user or visitor: which screens and register fields show, and the
 * customer service address. It needs no login.
 */
class UserInfoApi : BaseApi {

    override fun getApi(): String = "index/userInfo"

    @Parcelize
    data class Bean(
        val bankShown: Boolean? = false,
        val aboutUsShown: Boolean? = false,
        val isAuthImageRequired: Boolean = false,
        val serviceUrl: String? = "",
        val hideAccount: Boolean? = false,
        val hideEmail: Boolean? = false,
        val hideInvite: Boolean? = false,
        val hideCaptcha: Boolean? = false,
        val hideEmailCode: Boolean? = false,
        val hideMobile: Boolean? = false,
        val vip: Boolean? = false
    ) : Parcelable
}
