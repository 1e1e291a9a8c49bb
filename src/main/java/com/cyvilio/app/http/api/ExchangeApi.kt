/*
 * Describes a transfer request by its endpoint path and holds a currency and an amount, each set
 * by a setter that returns this so calls chain.
 */
package com.cyvilio.app.http.api

import request.BaseApi

@Suppress("unused")
class ExchangeApi : BaseApi {
    private var currency: String = ""
    private var amount: Double = 0.0

    fun setCurrency(currency: String): ExchangeApi {
        this.currency = currency
        return this
    }

    fun setAmount(amount: Double): ExchangeApi {
        this.amount = amount
        return this
    }

    override fun getApi(): String {
        return "Transfer/index"
    }
}
