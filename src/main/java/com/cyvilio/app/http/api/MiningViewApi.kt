/*
 * Targets the mining detail endpoint; the order id is set through a chainable setter.
 */
package com.cyvilio.app.http.api

import request.BaseApi

/**
 * 挖矿详情
 */
class MiningViewApi : BaseApi {

    override fun getApi(): String = "mining_lock/view"

    private var id: Int = 0

    fun setId(id: Int): MiningViewApi {
        this.id = id
        return this
    }
}
