package com.cyvilio.app

import android.os.Looper
import com.cyvilio.app.http.api.LoginApi
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.other.ClickThrottle
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import driver.Screens
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import request.HttpConfig
import server.StubServer
import websocket.WebSocketClient
import java.io.IOException
import java.time.Duration
import java.util.UUID

/**
 * The app under Robolectric against the stand-in server (started once for the test JVM), with
 * [Screens] to go from screen to screen, and a way to have a signed-up user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
abstract class AppTestCase {

    protected lateinit var screens: Screens

    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUpScreens() {
        screens = Screens()
        // The click throttle keeps the last click times from earlier tests, while each test's clock
        // starts again: a first click could count as a double click. Let its interval pass.
        repeat(2) { ClickThrottle.isDoubleClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        // As after a new start of the app: no balances of an earlier test's user.
        AppCache.setBalances(emptyList())
    }

    /**
     * The app's socket outlives a test's application: close it, as the app's process would end, and
     * run what it handed on before, while this test's application still stands.
     */
    @After
    fun closeSocket() {
        WebSocketClient.getInstance()?.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs [step] on the way of the app's next request to this path (it may hold or fail it); the others go on. */
    protected fun beforeNext(path: String, step: () -> Unit) {
        val config = HttpConfig.getInstance()
        var done = false
        HttpConfig.with(config.client.newBuilder().addInterceptor { chain ->
            if (!done && chain.request().url.encodedPath.endsWith(path)) {
                done = true
                step()
            }
            chain.proceed(chain.request())
        }.build()).setServer(config.server).setHandler(config.handler).setInterceptor(config.interceptor).into()
    }

    /**
     * Pulls this list up while its next page fails to come, as with no network: no row is added.
     * The next pull asks for that page again and the list grows to [total] rows.
     */
    protected fun pullAgainAfterAFailedPage(path: String, list: SmartRefreshLayout, total: Int, rows: () -> Int) {
        val shown = rows()
        var failed = false
        beforeNext(path) {
            failed = true
            throw IOException("No network")
        }
        list.autoLoadMore()
        screens.run(1500)
        assertTrue(failed)
        assertEquals(shown, rows())
        list.autoLoadMore()
        assertTrue(screens.runUntil(5000) { rows() == total })
    }

    /** Signs a new user up on the server, as the register screen would; returns the user name. */
    protected fun newUser(password: String = PASSWORD): String {
        val name = "u" + UUID.randomUUID().toString().replace("-", "").take(10)
        val uuid = UUID.randomUUID().toString().replace("-", "")
        post("index/captcha", "uuid" to uuid)
        post("index/sendEmail", "email" to "$name@example.com")
        val answer = post(
            "index/doRegisterEmail", "username" to name, "email" to "$name@example.com",
            "password" to password, "rePassword" to password, "uuid" to uuid,
            "captcha" to StubServer.command("captcha $uuid"),
            "captchaEmail" to StubServer.command("code $name@example.com")
        )
        check(answer.get("code").asInt == 1) { answer.toString() }
        return name
    }

    /** Signs the user in on the server and keeps the login as the login screen does. */
    protected fun signIn(name: String = newUser(), password: String = PASSWORD): LoginApi.Bean {
        val answer = post("index/doLogin", "username" to name, "password" to password, "appPlatform" to "1")
        check(answer.get("code").asInt == 1) { answer.toString() }
        val bean = Gson().fromJson(answer.get("data"), LoginApi.Bean::class.java)
        MMKV.defaultMMKV().encode(AppCache.getLoginInfoKey(), bean)
        return bean
    }

    /** Posts a form to the server as the app does, with the login token if given; the answer ({} if not JSON). */
    protected fun post(path: String, vararg fields: Pair<String, Any>, token: String? = null): JsonObject {
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second.toString()) } }.build()
        val request = Request.Builder().url("http://127.0.0.1:8080/$path").post(body)
            .apply { token?.let { header("accessToken", it) } }.build()
        client.newCall(request).execute().use { response ->
            val type = response.header("Content-Type").orEmpty()
            val text = response.body!!.string()
            return if (type.contains("json")) Gson().fromJson(text, JsonObject::class.java) else JsonObject()
        }
    }

    /** What another device of the user would send: a form with the login token; the answer must be a success. */
    protected fun call(token: String?, path: String, vararg fields: Pair<String, Any>): JsonObject =
        post(path, *fields, token = token!!).also { check(it.get("code").asInt == 1) { it.toString() } }

    companion object {
        const val PASSWORD = "secret123"
        private val client = OkHttpClient()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            StubServer.start()
        }
    }
}
