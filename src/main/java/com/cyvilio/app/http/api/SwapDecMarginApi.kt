/*
 * Requests the swap/getDecMargin endpoint for one symbol code and declares a Parcelable Bean
 * carrying a single decMargin value.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import request.BaseApi

class SwapDecMarginApi : BaseApi {
    override fun getApi(): String = "swap/getDecMargin"
    private var symbolCode: String? = ""

    fun setSymbolCode(symbolCode: String?):SwapDecMarginApi = apply {
        this.symbolCode =  symbolCode
    }

    @Parcelize
    data class Bean(
        val decMargin: Double=0.0,
    ): Parcelable
}
