/*
 * Names the swap/openPositions endpoint and sets no request fields of its own.
 */
package com.cyvilio.app.http.api

import request.BaseApi

/**
 * 获取当前持有
 */
class SwapOpenPositionApi : BaseApi {
    override fun getApi(): String  = "swap/openPositions"
}
