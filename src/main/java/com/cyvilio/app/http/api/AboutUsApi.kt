/*
 * A request with no parameters that targets the index/company path.
 */
package com.cyvilio.app.http.api

import request.BaseApi

class AboutUsApi : BaseApi {

    override fun getApi() = "index/company"
}
