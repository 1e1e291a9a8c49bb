/*
 * Extends APageApi, names the withdraw/doGetList endpoint and declares a parcelable Bean for each
 * withdrawal record.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 提现列表
 */
class WithdrawListApi : APageApi() {

    override fun getApi(): String {
        return "withdraw/doGetList"
    }

    /**
     * amount is a nullable string, not a number, while status and createTime default to zero.
     */
    @Parcelize
    data class Bean(
        val id: Int = 0,
        val currency: String? = "",
        val amount: String? = "",
        val status: Int = 0,
        val auditReason: String? = "",
        val statusText: String? = "",
        val createTime: Long = 0
    ) : Parcelable
}
