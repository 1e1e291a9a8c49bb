/*
 * Names a request for payment options, each parsed into a parcelable record that can hold settings
 * for three networks.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class RechargeMethodApi : BaseApi {

    override fun getApi(): String = "top_up/doGetPays"

    @Parcelize
    data class Bean(
        val id: Int = 0,
        val type: String? = "",
        val name: String? = "",
        val setting: Setting? = null,
        val chains: LinkedHashMap<String, List<String>>
    ) : Parcelable

    @Parcelize
    data class Setting(
        val ERC20: String? = "",
        val TRC20: String? = "",
        val BEP20: String? = ""
    ) : Parcelable
}
