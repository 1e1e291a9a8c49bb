/*
 * Pairs the user/advancedView request path with a Parcelable Bean of identity verification
 * details, status, audit reason and job.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class AdvanceAuthInfoApi : BaseApi {

    override fun getApi() = "user/advancedView"


    /**
     * Each field can hold null, but when an argument is omitted it starts as an empty string or 0.
     */
    @Parcelize
    data class Bean(
        val realName: String? = "",
        val idCardImg1: String? = "",
        val idCardImg2: String? = "",
        val idCardImg3: String? = "",
        val idCard: String? = "",
        /**
         * 认证状态
         */
        val status: Int? = 0,
        val auditReason: String? = "",
        /**
         * 职业
         */
        val job: String? = ""
    ) : Parcelable
}
