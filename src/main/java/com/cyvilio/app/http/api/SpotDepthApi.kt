/*
 * Builds the spot depth request with a chained symbol setter and defines the Parcelable Bean that
 * holds the bid and ask rows.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class SpotDepthApi : BaseApi {
    private var symbolCode:String? = null
    /**
     * Stays at "step0", since no setter changes it.
     */
    private var type :String? = "step0"
    fun setSymbolCode(symbolCode: String?): SpotDepthApi = apply {
        this.symbolCode = symbolCode
    }
    override fun getApi(): String = "spot/depth"
    @Parcelize
    data class Bean(
        val bids:List<List<Double>>,
        val asks:List<List<Double>>,
        var ch: String = "",
        var action:String = ""
        ):Parcelable
}
