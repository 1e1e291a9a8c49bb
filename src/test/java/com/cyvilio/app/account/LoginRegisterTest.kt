/*
 * Drives the app from its launch through logging in, registering and signing out, and checks the
 * screens, toasts and MMKV storage that result. Users are made on the server through AppTestCase's
 * helpers, and StubServer.command hands over the captcha and email codes a person would read.
 * Waits use screens.runUntil on the main looper instead of sleeping. A button tapped soon after an
 * earlier tap has to go through tapLater, or the click throttle swallows it.
 */
package com.cyvilio.app.account

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.ImageView
import com.cyvilio.app.AppTestCase
import com.cyvilio.app.http.api.LoginApi
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.other.AppResponseDispatcher
import com.cyvilio.app.ui.activity.*
import com.kes.exe.mooex.R
import com.tencent.mmkv.MMKV
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StubServer
import websocket.WebSocketClient
import websocket.WebSocketConfig
import java.time.Duration
import java.util.UUID

/** Logging in, registering and signing out, from the app's start. */
class LoginRegisterTest : AppTestCase() {

    /**
     * Reads the login the app keeps in MMKV; null means no login is stored, which is how the tests
     * tell a refused or ended session.
     */
    private fun storedLogin() =
        MMKV.defaultMMKV().decodeParcelable(AppCache.getLoginInfoKey(), LoginApi.Bean::class.java)

    private fun text(id: Int) = screens.current()!!.findViewById<TextView>(id).text.toString()

    /**
     * Only the latest toast's text is compared, so an earlier toast with the same text already
     * satisfies the wait.
     */
    private fun toastSaying(text: String) = screens.runUntil(5000) { ShadowToast.getTextOfLatestToast() == text }

    /** Clicks on the app's buttons are throttled: a person taps again later. */
    private fun tapLater(id: String) {
        screens.run(50)
        // Moves the clock past the click throttle's interval; setUpScreens in AppTestCase lets the
        // same 1600 ms pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        screens.tap(id)
    }

    /** The app's start with no stored login: Splash opens the login screen. */
    private fun startAtLogin(): LoginActivity {
        // With no stored login, the launcher screen has to lead to LoginActivity on its own within
        // 10 s.
        screens.launch()
        assertTrue(screens.runUntil(10000) { screens.current() is LoginActivity })
        return screens.current() as LoginActivity
    }

    private fun openRegister(): RegisterActivity {
        startAtLogin()
        tapLater("tv_login_register")
        assertTrue(screens.runUntil(5000) { screens.current() is RegisterActivity })
        val register = screens.current() as RegisterActivity
        // Waits until the captcha image holds a decoded bitmap, so the form has a captcha before
        // anything is typed.
        assertTrue(screens.runUntil(5000) { captcha(register) != null })
        return register
    }

    /**
     * Null while the image view holds no bitmap drawable, such as before the first captcha has
     * arrived.
     */
    private fun captcha(register: RegisterActivity) =
        (register.findViewById<ImageView>(R.id.iv_verify_code).drawable as? BitmapDrawable)?.bitmap

    @Test
    fun logInOpensHomeAndAWrongPasswordShowsTheServersMessage() {
        val name = newUser()
        startAtLogin()
        screens.type("et_login_account", name)
        // The prefix makes the password wrong for this user whatever PASSWORD is.
        screens.type("et_login_password", "not-$PASSWORD")
        tapLater("btn_login_commit")
        // The toast carries the server's refusal text as it came back.
        assertTrue(toastSaying("Wrong username or password"))
        assertTrue(screens.current() is LoginActivity)
        // A refused login must leave nothing in storage.
        assertNull(storedLogin())

        // The same screen is used again; only the password changes, and the tap goes through
        // tapLater again to clear the throttle.
        screens.type("et_login_password", PASSWORD)
        tapLater("btn_login_commit")
        assertTrue(screens.runUntil(10000) { screens.current() is HomeActivity })
        assertEquals(name, storedLogin()!!.username)
    }

    @Test
    fun registerWithTheCaptchaAndEmailCodeReturnsToLoginWithTheAccount() {
        val register = openRegister()
        val first = register.captchaId
        val image = captcha(register)
        // Tapping the image asks for a new captcha. Both the bitmap, compared by identity, and
        // captchaId have to change.
        tapLater("iv_verify_code")
        assertTrue(screens.runUntil(5000) { captcha(register) !== image })
        assertNotEquals(first, register.captchaId)
        // The server leaves the mobile number out; the other fields show.
        assertEquals(View.GONE, register.findViewById<View>(R.id.et_register_mobile).visibility)
        assertEquals(View.VISIBLE, register.findViewById<View>(R.id.et_register_invite_code).visibility)

        // A fresh name on each run, so the registration does not clash with users left on the
        // shared server by earlier tests.
        val name = "r" + UUID.randomUUID().toString().take(8)
        screens.type("et_register_account", name)
        screens.type("et_register_email", "$name@example.com")
        tapLater("tv_send_email_code")
        // A countdown ending in "s" shows that the code was sent, and the button stays disabled
        // while it runs.
        assertTrue(screens.runUntil(5000) { text(R.id.tv_send_email_code).endsWith("s") })
        assertFalse(register.findViewById<View>(R.id.tv_send_email_code).isEnabled)
        screens.type("et_register_email_code", StubServer.command("code $name@example.com"))
        screens.type("et_register_password", PASSWORD)
        screens.type("et_register_password_again", PASSWORD)
        // This is the answer for the captcha that is current now, so the captcha must not be
        // refreshed between here and the submit.
        screens.type("et_verify_code", StubServer.command("captcha ${register.captchaId}"))
        tapLater("btn_login_commit")

        assertTrue(screens.runUntil(5000) { screens.current() is LoginActivity })
        // On success the login screen comes back filled with the new account's name and password.
        assertEquals(name, text(R.id.et_login_account))
        assertEquals(PASSWORD, text(R.id.et_login_password))
        assertTrue(register.isDestroyed)
    }

    @Test
    fun registerRefusesEmptyFieldsAndShowsTheServersRefusal() {
        val register = openRegister()
        val submit = register.findViewById<View>(R.id.btn_login_commit)
        // Submit starts disabled while the fields are empty.
        assertFalse(submit.isEnabled)
        tapLater("tv_send_email_code")
        // Asking for an email code with no email shows the hint toast.
        assertTrue(toastSaying(register.getString(R.string.input_email_hint_text)))

        val name = "r" + UUID.randomUUID().toString().take(8)
        screens.type("et_register_account", name)
        screens.type("et_register_email", "$name@example.com")
        screens.type("et_register_password", PASSWORD)
        screens.type("et_verify_code", StubServer.command("captcha ${register.captchaId}"))
        // The email code is never typed here, yet submit turns enabled once the second password
        // field has text. The email code is therefore not among the fields that enable it.
        assertFalse(submit.isEnabled)
        screens.type("et_register_password_again", "other-$PASSWORD")
        assertTrue(submit.isEnabled)
        val captcha = register.captchaId
        tapLater("btn_login_commit")
        assertTrue(toastSaying("The two passwords do not match"))
        // A refusal brings a new captcha, and the person stays on the form.
        assertTrue(screens.runUntil(5000) { register.captchaId != captcha })
        assertTrue(screens.current() is RegisterActivity)
    }

    @Test
    fun signOutClosesTheSocketDropsTheLoginAndLeavesOnlyLogin() {
        // The login is stored straight into MMKV, as the login screen would store it, without
        // going through that screen.
        val login = signIn()
        // The socket as Home connects it, and a screen behind Mine.
        val socket = WebSocketClient.connect(WebSocketConfig().apply {
            mHost = "ws://127.0.0.1:8081/?accessToken=${login.accessToken}"
            mWebSocketEventListener = AppResponseDispatcher()
        })
        assertTrue(screens.runUntil(10000) { socket.isOpen })
        // A screen is put under Mine, so the test can check that signing out closes the whole
        // stack and not only Mine.
        val behind = screens.start(Intent(RuntimeEnvironment.getApplication(), AboutUsActivity::class.java))
        MineActivity.start(behind)
        screens.run(500)
        val mine = screens.current() as MineActivity

        screens.tap("btn_sign_out_commit")
        assertTrue(screens.runUntil(5000) { screens.current() is LoginActivity })
        assertNull(storedLogin())
        // Sign-out has to close the socket and clear the WebSocketClient instance as well as the
        // stored login.
        assertFalse(socket.isOpen)
        assertNull(WebSocketClient.getInstance())
        assertTrue(behind.isDestroyed && mine.isDestroyed)
    }
}
