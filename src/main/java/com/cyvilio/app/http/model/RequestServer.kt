package com.cyvilio.app.http.model

import com.cyvilio.app.other.AppCache
import com.cyvilio.app.other.AppConfig
import com.tencent.mmkv.MMKV

import la.g_2
import la.o_2

import okhttp3.OkHttpClient

import pa.a_2
import pa.b_2

/**
 *  接口请求地址
 */
class RequestServer: o_2 {
    // 服务器地址
    override fun d(): String {
        return get2Proto(AppConfig.getBaseUrl())
    }

    override fun a(): b_2 {
        return b_2.DEFAULT
    }
    override fun b(): Long {
        return Long.MAX_VALUE
    }

    override fun c(): a_2 {
        return a_2.FORM
    }

    override fun e(): OkHttpClient {
        return g_2.a(this)
    }

    // 有缓存的域名时沿用原协议拼接该域名，否则使用默认地址
    private fun get2Proto(url: String) : String {
        // The protocol comes from the configured URL.
        val proto = url.substringBefore("://")
        val mmkv = MMKV.defaultMMKV()
        var domain_port = mmkv.decodeString(AppCache.getUrlDomainKey())
        if (domain_port == null || domain_port.isEmpty()) {
            // With no cached domain, the configured host with port 8080 is used.
            return "$url:8080/"
        }
        return "$proto://$domain_port:8080/"
    }
}
