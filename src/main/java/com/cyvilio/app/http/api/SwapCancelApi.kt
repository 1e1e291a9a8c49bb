/*
 * Builds a swap cancel request whose id stays 0 until setId chains one in.
 */
package com.cyvilio.app.http.api

import request.BaseApi

class SwapCancelApi : BaseApi {
    private var id:Int = 0
    fun setId(id: Int): SwapCancelApi = apply {
        this.id = id
    }

    override fun getApi(): String = "swap/cancel"

}
