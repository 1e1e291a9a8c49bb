package com.cyvilio.app.http.api

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import la.e_2

class SwapDecMarginApi : e_2 {
    override fun f(): String = "swap/getDecMargin"
    private var symbolCode: String? = ""

    fun setSymbolCode(symbolCode: String?):SwapDecMarginApi = apply {
        this.symbolCode =  symbolCode
    }

    @Parcelize
    data class Bean(
        val decMargin: Double=0.0,
    ): Parcelable
}
