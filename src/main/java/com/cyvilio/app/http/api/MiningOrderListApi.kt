/*
 * Names the endpoint for the user's mining order list and defines Bean, the Parcelable record for
 * one order, with money amounts kept as nullable strings.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 挖矿订单列表
 */
class MiningOrderListApi : APageApi() {

    override fun getApi(): String = "mining_lock/userList"

    /**
     * All properties have defaults, so Bean() builds an empty order.
     */
    @Parcelize
    data class Bean(
        val id: Int = 0,
        var uid: Int = 0,
        var mid: Int = 0,
        var totalIncome: String? = "", //总收益数量
        var expireTime: Long = 0, //到期时间
        var breachAmount: String? = "", //当前违约金
        var breachDay: Int = 0, //违约天数
        var amount: String? = "", //投资金额
        var createTime: Long = 0, //投资时间
        var status: Int = 0,
        var title: String? = "", //【mining_lock】商品名称
        var breachRate: Double = 0.0,
    ) : Parcelable
}
