/*
 * Names the share-info request and models its reply as three optional strings, each defaulting to
 * empty text.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class ShareBaseInfoApi : BaseApi {

    override fun getApi(): String = "user/doGetShareQrCodeString"

    @Parcelize
    data class Bean(
        val qrCodeUrl: String? = "",
        val puid: String? = "",
        val h5Url: String? = ""
    ) : Parcelable
}
