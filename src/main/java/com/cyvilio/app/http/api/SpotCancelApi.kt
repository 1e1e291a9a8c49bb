/*
 * Names the spot cancel request, which carries one id set through a chainable setter.
 */
package com.cyvilio.app.http.api

import request.BaseApi

class SpotCancelApi : BaseApi {

    private var id: Int = 0

    fun setId(id: Int): SpotCancelApi {
        this.id = id
        return this
    }

    override fun getApi(): String = "spot/cancel"
}
