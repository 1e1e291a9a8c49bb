/*
 * Builds a request to the "resolve" endpoint and models its reply as Parcelable beans: Bean holds
 * a status, several flags and an Answer list of AnswerBean records. Only name can be set, through
 * the chaining setName.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class ParseDomainGoogleApi : BaseApi {

    // Query parameters of the resolve request
    private var name = ""
    /**
     * The type and subnet keep these defaults, since no setter changes them.
     */
    private var type = "A"
    private var dns_client_subnet = "0.0.0.0/0"

    fun setName(name: String): ParseDomainGoogleApi {
        this.name = name
        return this
    }

    override fun getApi(): String = "resolve"

    @Parcelize
    data class Bean(
        val Status: Int? = 0,
        val TC: Boolean? = false,
        val RD: Boolean? = false,
        val RA: Boolean? = false,
        val AD: Boolean? = false,
        val CD: Boolean? = false,
        val Answer: List<AnswerBean>?
    ) : Parcelable

    @Parcelize
    data class AnswerBean(
        val type: Int? = 0,
        val TTL: Int? = 0,
        val name: String? = "",
        val data: String? = ""
    ) : Parcelable
}
