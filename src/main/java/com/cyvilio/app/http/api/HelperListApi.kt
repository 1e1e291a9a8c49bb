/*
 * Targets the helper/doGetList endpoint and defines a Parcelable record holding a title and a url.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class HelperListApi : BaseApi {

    override fun getApi(): String {
        return "helper/doGetList"
    }

    @Parcelize
    data class Bean(
        val title: String? = "",
        val url: String? = ""
    ) : Parcelable
}
