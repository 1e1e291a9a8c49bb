package com.cyvilio.app.http.interceptor

import com.cyvilio.app.http.api.LoginApi
import com.cyvilio.app.other.AppCache
import com.tencent.mmkv.MMKV

import la.m_2

import okhttp3.Request
import okhttp3.Response

import pa.f_2
import pa.h_2

import qa.i_2

import app.trade.model.CountryLocale

/**
 *  请求拦截
 */
class CustomRequestInterceptor : m_2 {
    override fun a(httpRequest: i_2<*>?, response: okhttp3.Response?): okhttp3.Response? {
        return response
    }

    override fun b(httpRequest: i_2<*>, params: h_2, headers: f_2) {
        //自动添加token
        val logininfo = MMKV.defaultMMKV().decodeParcelable(AppCache.getLoginInfoKey(), LoginApi.Bean::class.java)
        // The header value is null when no login info is cached.
        headers.f("accessToken", logininfo?.accessToken)
        // These version headers are fixed values and are not read from the build.
        headers.f("versionName", "1.0")
        headers.f("versionCode", 10.toString())
        //获取语言
        var lang: CountryLocale = CountryLocale.LANGUAGE_TYPE_EN
        val local = sa.f_2.e()
        // Only the country is compared, and the first match wins. With no match, lang stays
        // English.
        for (local_info in CountryLocale.values()) {
            if (local_info.locale.country == local.country) {
                lang = local_info
                break
            }
        }
        headers.f("lang", lang.langName)
    }

    override fun c(httpRequest: i_2<*>?, request: okhttp3.Request?): okhttp3.Request? {
        return request
    }
}
