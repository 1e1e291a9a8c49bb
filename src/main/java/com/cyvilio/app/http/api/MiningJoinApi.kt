/*
 * Request holding an amount and an id, set through setters that return this for chaining; if
 * unset, they stay 0.0 and 0.
 */
package com.cyvilio.app.http.api

import request.BaseApi

/**
 * description:插拔加入
 */
class MiningJoinApi: BaseApi {
    private var amount = 0.0
    private var id = 0

    fun setAmount(amount: Double): MiningJoinApi {
        this.amount = amount
        return this
    }

    fun setId(id: Int): MiningJoinApi {
        this.id = id
        return this
    }

    override fun getApi(): String = "mining_lock/join"
}
