/*
 * Describes a ping request by its endpoint path and defines Bean, a Parcelable model whose
 * nullable fields default to empty strings or zero.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

@Suppress("unused")
class CheckLoginApi : BaseApi {

    override fun getApi(): String {
        return "home/doPing"
    }

    @Parcelize
    data class Bean(
        val accessToken: String? = "",
        val username: String? = "",
        val uid: Int? = 0,
        val grade: String? = ""
    ) : Parcelable

}
