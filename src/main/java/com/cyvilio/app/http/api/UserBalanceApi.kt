/*
 * Names the user/userBalance endpoint and defines Bean, a Parcelable balance row for one currency.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 用户余额信息
 */
class UserBalanceApi : APageApi() {
    override fun getApi(): String = "user/userBalance"

    /**
     * currency, spot, isShowAmount and iconId are var and can change after construction;
     * totalAmount is a Double, the other amounts are strings.
     */
    @Parcelize
    data class Bean(
        val id: Int = 0,
        var currency: String? = "",
        var spot: String? = "",
        val frozen: String? = "",
        val total: String? = "",
        val price: String? = "",
        val transfer: Int=0,
        val totalAmount:Double = 0.0,
        var isShowAmount: Boolean = false,
        var iconId : Int = 0
    ) : Parcelable
}
