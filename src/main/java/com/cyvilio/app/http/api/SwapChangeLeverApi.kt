/*
 * Builds a request for the swap/leverRate endpoint, holding a symbol code and an integer leverage
 * set through chained setters.
 */
package com.cyvilio.app.http.api

import request.BaseApi

/**
 * 设置杠杆倍数
 */
class SwapChangeLeverApi : BaseApi {
    override fun getApi(): String = "swap/leverRate"

    private var symbolCode: String? = ""
    private var leverRate = 0

    fun setSymbolCode(symbolCode: String?):SwapChangeLeverApi = apply {
        this.symbolCode = symbolCode
    }
    fun setLeverRate(lever:Int):SwapChangeLeverApi = apply {
        this.leverRate = lever
    }
}
