/*
 * Defines the futures order list endpoint, which sends its request to the futures/orders path and
 * extends APageApi. It also gives the Parcelable shape of one order record.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

class FuturesOrderListApi : APageApi() {

    override fun getApi(): String {
        return "futures/orders"
    }

    @Parcelize
    data class Bean(
        val id: Int = 0,
        val symbolCode: String? = "",
        val symbolName: String? = "",
        val type: String? = "",
        val startTime: Long = 0,
        val stopTime: Long = 0,
        val status: Int? = 0,
        val orderNO: String? = "",
        val typeText: String? = "",
        val futuresTypeText: String? = "",
        val startPriceText: String? = "",
        val stopPriceText: String? = "",
        val amountText: String? = "",
        val winAmountText: String? = "",
        val statusText: String? = "",
        // read by the countdown popup of a new order
        val seconds: Int? = 0,
        val direction: String? = "",
        val amount: String? = "",
        val buyPrice: String? = "",
        val incomePrice: String? = "",
        val side: String? = ""
    ) : Parcelable
}
