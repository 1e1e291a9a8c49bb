/*
 * Names a paged list request and models each returned item as a parcelable record whose fields
 * default to zero or empty text when absent.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

class RechargeListApi : APageApi() {

    override fun getApi(): String = "top_up/doGetList"

    @Parcelize
    data class Bean(
        val id: Int = 0,
        val currency: String? = "",
        val money: String? = "",
        val arriveMoney: String? = "",
        val exchangeRate: String? = "",
        val status: Int = 0,
        val auditReason: String? = "",
        val statusText: String? = "",
        val createTime: Long = 0L
    ) : Parcelable
}
