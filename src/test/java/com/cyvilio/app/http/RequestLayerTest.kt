/*
 * Sends real API objects through HttpRequest2 from a Robolectric-built host activity and turns
 * each HttpCallback outcome into a Kotlin Result that the test polls for. The tests cover a parsed
 * JSON answer and an image answer, a refusal whose message is toasted, an expired token that
 * clears the stored login and opens LoginActivity, and a socket push that reaches TopDataEvent
 * through AppResponseDispatcher and is also cached in AppCache.
 */
package com.cyvilio.app.http

import android.graphics.Bitmap
import base.BaseActivity
import callback.HttpCallback
import com.cyvilio.app.AppTestCase
import com.cyvilio.app.http.api.AboutUsApi
import com.cyvilio.app.http.api.CaptchaApi
import com.cyvilio.app.http.api.LoginApi
import com.cyvilio.app.http.api.UserBalanceApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.other.AppResponseDispatcher
import com.cyvilio.app.ui.activity.LoginActivity
import com.tencent.mmkv.MMKV
import event.TopDataEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import request.HttpRequest2
import websocket.WebSocketClient
import websocket.WebSocketConfig

/** The request layer and the socket as the application sets them up, against the stand-in server. */
class RequestLayerTest : AppTestCase() {

    /** A screen to host requests: the base activity hears their start, failure and end. */
    class HostActivity : BaseActivity() {
        override fun getLayoutId() = 0
        override fun initView() {}
        override fun initData() {}
    }

    /**
     * Built lazily and taken through setup, so it is resumed before the first request; one host
     * serves every request in a test.
     */
    private val host by lazy { Robolectric.buildActivity(HostActivity::class.java).setup().get() }

    /** Inline with a reified type, so the callback's type argument is the real type, as in the app. */
    private inline fun <reified T> send(api: request.BaseApi, crossinline callback: (Result<T>) -> Unit) {
        HttpRequest2(host).api(api).request(object : HttpCallback<T>(host) {
            override fun onSuccess(result: T) = callback(Result.success(result))
            override fun onFail(e: Exception?) {
                // super.onFail runs first, so HttpCallback's own failure handling still happens as
                // in the app before the Result is delivered.
                super.onFail(e)
                callback(Result.failure(e!!))
            }
        })
    }

    @Test
    fun answersComeBackParsedOnTheMainThread() {
        var about: Result<HttpData<String>>? = null
        var captcha: Result<Bitmap>? = null
        // Both requests are in flight at once; the wait below ends when both callbacks have fired,
        // in either order.
        send<HttpData<String>>(AboutUsApi()) { about = it }
        send<Bitmap>(CaptchaApi().setUuid("abc123")) { captcha = it }
        assertTrue(screens.runUntil(5000) { about != null && captcha != null })

        // getOrThrow rethrows a failure, so a failed request fails the test with its own
        // exception.
        assertTrue(about!!.getOrThrow().data!!.isNotBlank())
        val image = captcha!!.getOrThrow()
        assertTrue(image.width > 0 && image.height > 0)
    }

    @Test
    fun aRefusalFailsWithTheServersMessageShown() {
        var login: Result<HttpData<LoginApi.Bean>>? = null
        send<HttpData<LoginApi.Bean>>(LoginApi().setUsername("nobody").setPassword("wrong")) { login = it }
        assertTrue(screens.runUntil(5000) { login != null })

        val message = login!!.exceptionOrNull()!!.message
        assertTrue(message!!.isNotBlank())
        // The failure's message must also be the text of the latest toast.
        assertEquals(message, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anExpiredLoginDropsTheLoginAndOpensTheLoginScreen() {
        val bean = signIn()
        // The stored login is replaced by a copy whose accessToken the server refuses, so the
        // balance request fails as an expired login.
        MMKV.defaultMMKV().encode(AppCache.getLoginInfoKey(), bean.copy(accessToken = "expired"))
        var balances: Result<HttpListData<List<UserBalanceApi.Bean>>>? = null
        send<HttpListData<List<UserBalanceApi.Bean>>>(UserBalanceApi()) { balances = it }
        assertTrue(screens.runUntil(5000) { balances != null })

        assertTrue(balances!!.isFailure)
        // Clearing the login and switching to LoginActivity can follow the callback, so the looper
        // runs a little longer before the checks.
        screens.run(100)
        assertNull(MMKV.defaultMMKV().decodeParcelable(AppCache.getLoginInfoKey(), LoginApi.Bean::class.java))
        assertTrue(screens.current() is LoginActivity)
    }

    @Test
    fun aSocketPushReachesItsEventBus() {
        // The event instance is shared across tests in the JVM, so it is cleared first; a value
        // seen afterwards comes from this connection.
        TopDataEvent.instance.value = null
        WebSocketClient.connect(WebSocketConfig().apply {
            mHost = "ws://127.0.0.1:8081/?accessToken="
            mWebSocketEventListener = AppResponseDispatcher()
        })
        try {
            assertTrue(screens.runUntil(8000) { TopDataEvent.instance.value != null })
            val top = TopDataEvent.instance.value!!
            assertTrue(top.getBitList()!!.isNotEmpty())
            assertNotNull(AppCache.getTopData())
        } finally {
            // Closed in finally, so a failed wait does not leave the socket running into later
            // tests.
            WebSocketClient.getInstance()?.close()
        }
    }
}
