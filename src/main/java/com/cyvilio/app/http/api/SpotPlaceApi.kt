/*
 * Builds a spot place-order request; each setter returns the same instance, so symbol, type,
 * amount and price can be chained before use.
 */
package com.cyvilio.app.http.api

import request.BaseApi

class SpotPlaceApi : BaseApi {
    private var symbolCode: String? = ""
    private var type: String? = ""
    private var amount: Double? = 0.0
    /**
     * Copies amount's starting value, 0.0, only once, so later setAmount calls leave price
     * unchanged.
     */
    private var price: Double? = amount

    fun setAmount(amount: Double?): SpotPlaceApi = apply {
        this.amount = amount
    }

    fun setPrice(price: Double?): SpotPlaceApi = apply {
        this.price = price
    }

    fun setSymbolCode(symbolCode: String?): SpotPlaceApi = apply {
        this.symbolCode = symbolCode
    }

    fun setType(type: String?): SpotPlaceApi = apply {
        this.type = type
    }

    override fun getApi(): String {
        return "spot/place"
    }
}
