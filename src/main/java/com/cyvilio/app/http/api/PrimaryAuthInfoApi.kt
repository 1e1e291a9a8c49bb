/*
 * Names the "user/primaryView" endpoint and models its reply as a Parcelable Bean of identity
 * fields, each nullable with an empty-string or zero default.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class PrimaryAuthInfoApi : BaseApi {

    override fun getApi(): String = "user/primaryView"

    @Parcelize
    data class Bean(
        val realName: String? = "",
        val idCard: String? = "",
        val address: String? = "",
        val status: Int? = 0,
        val countryCode: String? = "",
        val job: String? = "",
        val grade: String? = "",
        val idCardImg1: String? = ""
    ) : Parcelable

}
