/*
 * Describes a request by its endpoint path; Bean is Parcelable and groups two lists of
 * HomeDataApi.BitData, named change and vol.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class CurrencyListApi : BaseApi {

    override fun getApi(): String {
        return "spot/top"
    }


    @Parcelize
    data class Bean(
        val change: List<HomeDataApi.BitData>,
        val vol: List<HomeDataApi.BitData>
    ) : Parcelable

}
