/*
 * Holds the symbol code, type and amount for the swap/positionMargin endpoint; each setter stores
 * its value and returns the same instance, so calls chain in any order.
 */
package com.cyvilio.app.http.api

import request.BaseApi

class SwapPositionMarginApi : BaseApi {
    override fun getApi(): String = "swap/positionMargin"

    //合约标识
    private var symbolCode = ""

    /**
     * 类型
     */
    private var type = 0

    //仓位
    private var amount = 0.0

    fun setAmount(amount: Double): SwapPositionMarginApi {
        this.amount = amount
        return this
    }

    fun setSymbolCode(symbolCode: String): SwapPositionMarginApi {
        this.symbolCode = symbolCode
        return this
    }

    fun setType(type: Int): SwapPositionMarginApi {
        this.type = type
        return this
    }

}
