/*
 * Builds a futures/place request through chained setters for amount, futures type, symbol code and
 * type; Bean pairs an id with a start price.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class FuturePlaceApi : BaseApi {

    @Parcelize
    data class Bean(
        val id: Int = 0,
        val startPrice: Double = 0.0,
    ) : Parcelable

    /**
     * Each field keeps its zero or empty default until its setter runs; every setter returns this,
     * so calls chain in any order.
     */
    private var amount: Double = 0.0

    private var futuresType: Int = 0

    private var type: String = ""

    private var symbolCode: String = ""

    fun setAmount(amount: Double): FuturePlaceApi {
        this.amount = amount
        return this
    }

    fun setFuturesType(futuresType: Int): FuturePlaceApi {
        this.futuresType = futuresType
        return this
    }

    fun setSymbolCode(symbolCode: String): FuturePlaceApi {
        this.symbolCode = symbolCode
        return this
    }

    fun setType(type: String): FuturePlaceApi {
        this.type = type
        return this
    }

    override fun getApi() = "futures/place"
}
