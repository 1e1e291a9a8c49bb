/*
 * Runs the startup sequence before leaving the splash screen. It looks up the API host through
 * Google's DNS JSON service and falls back to Cloudflare's. It stores the first answer in MMKV
 * under the domain key, or removes that key when Cloudflare also gives no answer. It then fetches
 * and caches the user info, and finally opens login or home depending on the stored access token.
 * Each step starts from the previous step's callback, so the requests run one after another:
 * Google, optionally Cloudflare, then user info, then routing.
 */
package com.cyvilio.app.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import base.BaseActivity
import callback.HttpCallback
import com.cyvilio.app.http.api.LoginApi
import com.cyvilio.app.http.api.ParseDomainCloudApi
import com.cyvilio.app.http.api.ParseDomainGoogleApi
import com.cyvilio.app.http.api.UserInfoApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.other.AppConfig
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.kes.exe.mooex.R
import com.tencent.mmkv.MMKV
import okhttp3.Call
import request.DnsRequest
import request.HttpRequest2

/**
 * desc   : 闪屏页面
 */
class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    private val versionView: TextView? by lazy { findViewById(R.id.tv_app_version) }

    /**
     * User info is cached only on success, but routing happens in onEnd either way, so a failed
     * request still moves past the splash screen.
     */
    private fun fetchUserInfo(){
        HttpRequest2(this)
            .api(UserInfoApi())
            .request(object : HttpCallback<HttpData<UserInfoApi.Bean>>(this){
                override fun onStart(call: Call?) {
                }

                override fun onSuccess(data: HttpData<UserInfoApi.Bean>) {
                    val kv = MMKV.defaultMMKV()
                    kv.encode(AppCache.getUserInfoKey(), data.data)
                }

                override fun onFail(e: Exception?) {
                }

                override fun onEnd(call: Call?) {
                    routeToNextScreen()
                }
            })
    }

    // 先通过 Google DNS 解析接口域名，失败时改用 Cloudflare DNS
    private fun resolveGoogleDomain() {
        val url = AppConfig.getBaseUrl().substringAfter("://")
        DnsRequest(this)
            .baseUrl("https://dns.google.com/")
            .api(
                ParseDomainGoogleApi().apply {
                    setName(url)
                }
            )
            .request(object : HttpCallback<ParseDomainGoogleApi.Bean>(this){
                override fun onStart(call: Call?) {
                }

                override fun onSuccess(data: ParseDomainGoogleApi.Bean?) {
                    // Only a response with status 0 (no DNS error) and at least one answer counts.
                    // The data field of the first answer record is stored.
                    if (data != null && data.Status != null && data.Status == 0
                        && data.Answer != null && data.Answer!!.size > 0) {
                        val kv = MMKV.defaultMMKV()
                        val address = data.Answer!![0]!!.data
                        kv.encode(AppCache.getUrlDomainKey(), address)
                        // A usable Google answer goes straight on to user info, so the Cloudflare
                        // lookup is skipped.
                        fetchUserInfo()
                    } else {
                        resolveCloudDomain()
                    }
                }

                override fun onFail(e: Exception?) {
                    // A network or parse failure takes the same fallback path as an empty or error
                    // answer.
                    resolveCloudDomain()
                }
            })
    }

    private fun resolveCloudDomain() {
        val url = AppConfig.getBaseUrl().substringAfter("://")
        DnsRequest(this)
            .baseUrl("https://cloudflare-dns.com/")
            .api(
                ParseDomainCloudApi().apply {
                    setName(url)
                }
            )
            .request(object : HttpCallback<ParseDomainGoogleApi.Bean>(this){
                override fun onStart(call: Call?) {
                }

                override fun onSuccess(data: ParseDomainGoogleApi.Bean?) {
                    val kv = MMKV.defaultMMKV()
                    if (data != null && data.Status != null && data.Status == 0
                        && data.Answer != null && data.Answer!!.size > 0) {
                        val address = data.Answer!![0]!!.data
                        kv.encode(AppCache.getUrlDomainKey(), address)
                    } else {
                        // Removes any domain stored on an earlier launch when neither service
                        // gives a usable answer.
                        kv.remove(AppCache.getUrlDomainKey())
                    }

                }

                override fun onFail(e: Exception?) {
                    val kv = MMKV.defaultMMKV()
                    kv.remove(AppCache.getUrlDomainKey())
                }

                override fun onEnd(call: Call?) {
                    // Runs after success or failure, so the user-info step always follows the
                    // Cloudflare lookup.
                    fetchUserInfo()
                }
            })
    }

    private fun routeToNextScreen(){
        val kv = MMKV.defaultMMKV()
        // A missing login record or an empty access token both lead to the login screen.
        val bean = kv.decodeParcelable(AppCache.getLoginInfoKey(), LoginApi.Bean::class.java)
        if (bean == null || TextUtils.isEmpty(bean.accessToken)) {
            LoginActivity.start(this)
        } else {
            HomeActivity.start(this)
        }
        // Finishing removes the splash from the back stack, so going back from login or home does
        // not return here.
        finish()
    }

    override fun initActivity() {
        // 任务栈中已有页面时，从桌面图标再次启动直接关闭闪屏
        if (!isTaskRoot) {
            val intent: Intent? = intent
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN == intent.action) {
                finish()
                return
            }
        }
        super.initActivity()
    }

    override fun initData() {
        // Starts the startup chain; nothing else triggers routing.
        resolveGoogleDomain()
    }

    override fun initView() {
        versionView?.text = "1.0"
    }

    override fun createStatusBarConfig(): ImmersionBar {
        // Hides both the status bar and the navigation bar while the splash is shown.
        return super.createStatusBarConfig()
            .hideBar(BarHide.FLAG_HIDE_BAR)
    }

    // 闪屏页不响应返回键
    override fun onBackPressed() {

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
