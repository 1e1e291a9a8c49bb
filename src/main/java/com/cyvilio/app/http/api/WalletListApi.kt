/*
 * Names the bank/doAvailable endpoint and declares parcelable data classes: currencies, each
 * holding a list of bank fields.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class WalletListApi : BaseApi {

    override fun getApi(): String {
        return "bank/doAvailable"
    }

    /**
     * Every property has a default except bankField, so each instance must be given that list.
     */
    @Parcelize
    data class CurrencyBean(
        val id: Int = 0,
        val name: String? = "",
        val status: Int = 0,
        val sort: Int = 0,
        val type: Int = 0,
        val icon: String? = "",
        val bankField: List<BankField>
    ) : Parcelable

    @Parcelize
    data class BankField(
        val field: String? = "",
        val name: String? = ""
    ) : Parcelable

}
