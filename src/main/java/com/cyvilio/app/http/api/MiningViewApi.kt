package com.cyvilio.app.http.api

import la.e_2

/**
 * 挖矿详情
 */
class MiningViewApi : e_2 {

    override fun f(): String = "mining_lock/view"

    private var id: Int = 0

    /**
     * Returns this so calls can chain; id stays 0 until set.
     */
    fun setId(id: Int): MiningViewApi {
        this.id = id
        return this
    }
}
