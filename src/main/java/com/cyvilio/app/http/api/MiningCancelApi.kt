/*
 * Request carrying a single id, set through a chainable setter; the id stays 0 until it is set.
 */
package com.cyvilio.app.http.api

import request.BaseApi

/**
 * description:插拔出局
 */
class MiningCancelApi: BaseApi {
    private var id: Int = 0

    fun setId(id: Int): MiningCancelApi {
        this.id = id
        return this
    }

    override fun getApi(): String = "mining_lock/breach"
}
