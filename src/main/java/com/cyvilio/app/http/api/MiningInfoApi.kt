/*
 * Request with no parameters for the mining_lock/info path; its Bean parcels two non-null strings,
 * info and breachInfo, each empty by default.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

/**
 * description:插拔首页
 */
class MiningInfoApi: BaseApi {
    override fun getApi(): String = "mining_lock/info"

    @Parcelize
    data class Bean(
        val info: String = "",
        val breachInfo: String = ""
    ): Parcelable
}
