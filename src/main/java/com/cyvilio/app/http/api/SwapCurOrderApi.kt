/*
 * Names the swap/openOrders endpoint on a paged base class and declares the Parcelable Bean that
 * holds one open order.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 当前委托
 */
class SwapCurOrderApi : APageApi() {
    override fun getApi(): String = "swap/openOrders"

    /**
     * Every field has a default, so a Bean can be built with no arguments; amount and price are
     * kept as strings, not numbers.
     */
    @Parcelize
    data class Bean(
        val id: Int = 0,                        // 订单ID
        val symbolCode: String? = "",           // 标的代号
        val status: Int = 0,                    // 订单状态
        val amount: String? = "",                // 数量
        val price: String? = "",                 // 价格
        val priceType: String? = "",            // 价格类型
        val symbolName: String? = "",           // 标的名称
        val direction: String? = "",            // 买卖方向
        val offset: String? = "",               // 开平方向
        val placeTime: Long = 0L                // 委托时间
    ) : Parcelable
}
