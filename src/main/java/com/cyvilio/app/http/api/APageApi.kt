/*
 * Base for paged requests, holding page and limit, which default to page 1 and 10 items.
 */
package com.cyvilio.app.http.api

import request.BaseApi

abstract class APageApi : BaseApi {

    /** 页码 */
    var page = 1

    /** 每页条数 */
    var limit = 10

    /**
     * Both setters return this instance, so calls can be chained.
     */
    fun withPage(page: Int) =
        this.apply { this.page = page }

    fun withLimit(limit: Int) =
        this.apply { this.limit = limit }
}
