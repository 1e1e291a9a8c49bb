/*
 * Requests the spot history-orders page through APageApi and defines the Parcelable Bean that each
 * finished order is read into.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

class SpotPositionListApi : APageApi() {
    /**
     * Every field except id is var, so a Bean can be changed after it is built.
     */
    @Parcelize
    data class Bean(
        val id:Int = 0,
        var symbolCode: String? = "",
        var type: String? = "",
        var status :Int = 0,
        var amount: String? = "",
        var fee: String? = "",
        var price: String? = "",
        var cashAmount: String? = "",
        var finishedTime: Long = 0,
        var direction: String? = "",
        var symbolName: String? = "",
        var statusText: String? = "",
    ) : Parcelable
    override fun getApi(): String {
        return "spot/historyOrders"
    }
}
