/*
 * Describes a transfer request by its endpoint path and holds a source currency, a target currency
 * and an amount, each set by a setter that returns this so calls chain.
 */
package com.cyvilio.app.http.api

import request.BaseApi

@Suppress("unused")
class ExchangeNewApi : BaseApi {
    /**
     * Both currencies start as empty strings and the amount starts at 0.0 until their setters run.
     */
    private var fromCurrency: String = ""
    private var toCurrency: String = ""
    private var amount: Double = 0.0

    fun setFromCurrency(fromCurrency: String): ExchangeNewApi {
        this.fromCurrency = fromCurrency
        return this
    }

    fun setToCurrency(toCurrency: String): ExchangeNewApi {
        this.toCurrency = toCurrency
        return this
    }

    fun setAmount(amount: Double): ExchangeNewApi {
        this.amount = amount
        return this
    }

    override fun getApi(): String {
        return "transfer/newIndex"
    }
}
