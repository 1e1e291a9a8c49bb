/*
 * Requests the spot open-orders page through APageApi and defines the Parcelable Bean that each
 * open order is read into.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

class SpotCurOrderApi : APageApi() {
    /**
     * Every field has a default, so a Bean can be built with no arguments.
     */
    @Parcelize
    data class Bean(
        val id:Int = 0,// 委托id
        val symbolCode: String? = "",
        val amount: String? = "",// 数量
        val price: String? = "",// 价格
        val typeText: String? = "",// 买入方向：买入 卖单
        val symbolName: String? = "",
        val placeTime: Long = 0,// 挂单时间
    ) : Parcelable
    override fun getApi(): String {
        return "spot/openOrders"
    }
}
