/*
 * Sets up MMKV state, launches the splash and polls the Robolectric looper until LoginActivity or
 * HomeActivity is current. Each test then checks that the splash is finishing or destroyed and
 * what MMKV still holds.
 */
package com.cyvilio.app.home

import com.cyvilio.app.AppTestCase
import com.cyvilio.app.http.api.UserInfoApi
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.HomeActivity
import com.cyvilio.app.ui.activity.LoginActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The launcher's splash: the DNS look-ups (both fail here), the user info, then Login or Home. */
class StartTest : AppTestCase() {

    @Test
    fun withoutAStoredLoginTheStartOpensLoginAndDropsAnOldAddress() {
        // A stored domain with no login: after the start this key must be gone.
        MMKV.defaultMMKV().encode(AppCache.getUrlDomainKey(), "10.0.0.9")

        val splash = screens.launch()
        assertTrue(screens.runUntil(15000) { screens.current() is LoginActivity })

        // isDestroyed also passes if the splash had already finished by the time the wait ended.
        assertTrue(splash.isFinishing || splash.isDestroyed)
        assertNull(MMKV.defaultMMKV().decodeString(AppCache.getUrlDomainKey()))
    }

    @Test
    fun withAStoredLoginTheStartOpensHomeWithTheUserInfoKept() {
        // With a login stored, the start goes to Home.
        signIn()

        val splash = screens.launch()
        assertTrue(screens.runUntil(15000) { screens.current() is HomeActivity })

        assertTrue(splash.isFinishing || splash.isDestroyed)
        assertNotNull(MMKV.defaultMMKV().decodeParcelable(AppCache.getUserInfoKey(), UserInfoApi.Bean::class.java))
    }
}
