/*
 * Leaves requests and responses unchanged and only adds arguments: the stored access token, fixed
 * version values and a language name taken from the app locale.
 */
package com.cyvilio.app.http.interceptor

import com.cyvilio.app.http.api.LoginApi
import com.cyvilio.app.other.AppCache
import com.tencent.mmkv.MMKV

import request.RequestInterceptor

import okhttp3.Request
import okhttp3.Response

import params.HttpHeaders
import params.HttpParams

import request.HttpRequest

import app.trade.model.CountryLocale

/**
 *  请求拦截
 */
class CustomRequestInterceptor : RequestInterceptor {
    override fun interceptResponse(httpRequest: HttpRequest<*>?, response: Response?): Response? {
        return response
    }

    override fun interceptArguments(httpRequest: HttpRequest<*>, params: HttpParams, headers: HttpHeaders) {
        //自动添加token
        val loginInfo = MMKV.defaultMMKV().decodeParcelable(AppCache.getLoginInfoKey(), LoginApi.Bean::class.java)
        // loginInfo is null when nothing is stored under the login key, and then a null token is
        // passed.
        headers.f("accessToken", loginInfo?.accessToken)
        headers.f("versionName", "1.0")
        headers.f("versionCode", 10.toString())
        //获取语言
        var lang: CountryLocale = CountryLocale.LANGUAGE_TYPE_EN
        val local = util.LocaleUtils.getAppLocale()
        // Only the country is compared, and the first matching CountryLocale wins; if none
        // matches, lang stays LANGUAGE_TYPE_EN.
        for (local_info in CountryLocale.values()) {
            if (local_info.locale.country == local.country) {
                lang = local_info
                break
            }
        }
        headers.f("lang", lang.langName)
    }

    override fun interceptRequest(httpRequest: HttpRequest<*>?, request: Request?): Request? {
        return request
    }
}
