/*
 * Names the swap/historyOrders endpoint on a paged base class and declares a Parcelable Bean for
 * one finished order.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 订单历史
 */
class SwapHistoryOrderApi : APageApi() {
    override fun getApi(): String  = "swap/historyOrders"

    /**
     * Unlike the open-order Bean, all fields but id are var, so a Bean can be changed after it is
     * built; fee, price and profit are strings.
     */
    @Parcelize
    data class Bean(
        val id: Int = 0,                        // 订单ID
        var symbolCode: String? = "",           // 标的代号
        var direction: String? = "",            // 买卖方向
        var status: Int = 0,                    // 订单状态
        var amount: String? = "",                // 委托数量
        var fee: String? = "",                  // 手续费
        var price: String? = "",                 // 成交均价
        var finishedTime: Long = 0L,            // 成交时间
        var profit: String? = "",                // 平仓盈亏
        var symbolName: String? = "",           // 标的名称
        var directionText: String? = ""          // 买卖方向文本
    ) : Parcelable
}
