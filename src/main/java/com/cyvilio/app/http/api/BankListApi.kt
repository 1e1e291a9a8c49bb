/*
 * Describes the bank list request: getApi supplies its endpoint path, and Bean with its nested
 * BankField list holds a bank entry as Parcelable data that Android components can pass around.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

@Suppress("unused")
class BankListApi : BaseApi {

    override fun getApi(): String {
        return "bank/doGetList"
    }

    @Parcelize
    data class Bean(
        val id: Int = 0,
        val name: String? = "",
        val bankFields: List<BankField>
    ) : Parcelable

    @Parcelize
    data class BankField(
        val field: String? = "", val title: String? = "", val value: String? = ""
    ) : Parcelable
}
