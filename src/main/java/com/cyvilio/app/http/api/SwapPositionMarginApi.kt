package com.cyvilio.app.http.api

import la.e_2

/**
 * Setters return this so calls chain; fields left unset keep empty symbolCode, type 0 and amount
 * 0.0.
 */
class SwapPositionMarginApi : e_2 {
    override fun f(): String = "swap/positionMargin"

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
