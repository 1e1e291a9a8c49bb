/*
 * Targets the futures/view endpoint with an id set by a chained setter.
 */
package com.cyvilio.app.http.api

import request.BaseApi

class FutureDetailApi : BaseApi {

    private var id = 0

    fun setId(id: Int): FutureDetailApi {
        this.id = id
        return this
    }

    override fun getApi() = "futures/view"
}
