/*
 * Describes a DNS-over-HTTPS query for the domain set by setName.
 */
package com.cyvilio.app.http.api

import request.HttpHeader
import request.BaseApi

/**
 * 域名解析
 */
class ParseDomainCloudApi : BaseApi {

    override fun getApi(): String = "dns-query"

    private var name: String = ""
    /**
     * A requests IPv4 address records.
     */
    private var type: String = "A"

    /**
     * Asks for JSON answers.
     */
    @HttpHeader
    private var accept: String = "application/dns-json"

    fun setName(name: String): ParseDomainCloudApi {
        this.name = name
        return this
    }
}
