/*
 * Collects identity fields for the "user/primaryIdentity" endpoint, each set through a setter that
 * returns the same instance so calls can be chained. Every field starts as null, and passing null
 * to a setter sets that field back to null.
 */
package com.cyvilio.app.http.api

import request.BaseApi

class PrimaryAuthApi : BaseApi {

    private var address: String? = null
    private var country: String? = null
    private var countryCode: String? = null
    private var idCard: String? = null
    /**
     * Stores whatever string the caller passes, with no check of its form.
     */
    private var idCardImg1: String? = null
    private var realName: String? = null


    fun setAddress(address: String?): PrimaryAuthApi {
        this.address = address
        return this
    }

    fun setCountry(country: String?): PrimaryAuthApi {
        this.country = country
        return this
    }

    fun setCountryCode(countryCode: String?): PrimaryAuthApi {
        this.countryCode = countryCode
        return this
    }

    fun setIdCard(idCard: String?): PrimaryAuthApi {
        this.idCard = idCard
        return this
    }

    fun setIdCardImg1(idCardImg1: String?): PrimaryAuthApi {
        this.idCardImg1 = idCardImg1
        return this
    }

    override fun getApi(): String = "user/primaryIdentity"

    fun setRealName(realName: String?): PrimaryAuthApi {
        this.realName = realName
        return this
    }
}
