package com.cyvilio.app

import android.app.Application
import com.cyvilio.app.http.interceptor.CustomRequestInterceptor
import com.cyvilio.app.http.model.RequestHandler
import com.cyvilio.app.http.model.RequestServer
import com.cyvilio.app.other.OverlayBackgroundStyle
import com.cyvilio.app.other.StackTagTree
import com.cyvilio.app.ui.activity.RestartActivity
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import manager.AppManager
import okhttp3.OkHttpClient
import request.HttpConfig
import timber.log.Timber
import toast.ToastUtils
import util.LocaleUtils
import java.util.concurrent.TimeUnit

/**
 * Sets up storage, the request layer, toasts, pull-to-refresh, logging, the activity stack and the
 * chosen language, and hands an uncaught crash to the restart screen.
 */
class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        HttpConfig.with(
            OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        )
            .setServer(RequestServer())
            .setHandler(RequestHandler(this))
            .setInterceptor(CustomRequestInterceptor())
            .into()
        ToastUtils.init(this, OverlayBackgroundStyle())
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        Timber.plant(StackTagTree())
        AppManager.getInstance().init(this)
        // The language the user chose last time.
        LocaleUtils.changeLocale(this, LocaleUtils.getAppLocale())

        // The restart screen is asked for before the default handler ends the process.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Timber.e(throwable)
            RestartActivity.openRestart(this)
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }
}
