/*
 * Tests the Mine page and the account screens it opens: the masked name and copied uid, the
 * identity check with a photo upload, the login and withdraw passwords, the language switch, the
 * share card and customer service. signInWithSettings stores the server's user settings the way
 * Splash does, because Mine and its screens read VIP and serviceUrl from MMKV. Changes made on the
 * server's side, such as passing an identity check, go through StubServer.command. Each tap waits
 * out the click throttle first, and opens waits until a screen of the expected type is in front.
 */
package com.cyvilio.app.account

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import app.trade.model.CountryLocale
import com.cyvilio.app.AppTestCase
import com.cyvilio.app.http.api.LoginApi
import com.cyvilio.app.http.api.PrimaryAuthInfoApi
import com.cyvilio.app.http.api.UserInfoApi
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.*
import com.cyvilio.widget.layout.SettingBar
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.kes.exe.mooex.R
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mmkv.MMKV
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StubServer
import util.LocaleUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.Locale

/** The Mine page and the account screens it opens. */
class MineTest : AppTestCase() {

    /** Signs a new user in and keeps the server's settings for the app, as Splash does. */
    private fun signInWithSettings(): LoginApi.Bean {
        val login = signIn()
        // The settings come from index/userInfo with this user's token, and the "data" part is
        // stored under AppCache's user info key.
        val data = post("index/userInfo", token = login.accessToken!!).get("data")
        MMKV.defaultMMKV().encode(AppCache.getUserInfoKey(), Gson().fromJson(data, UserInfoApi.Bean::class.java))
        return login
    }

    /**
     * The !! makes the test fail when no settings are stored, so it must not be called after the
     * settings are removed.
     */
    private fun settings() =
        MMKV.defaultMMKV().decodeParcelable(AppCache.getUserInfoKey(), UserInfoApi.Bean::class.java)!!

    /** Mine as Home's user button opens it, once its identity badge has come. */
    private fun openMine(): MineActivity {
        // Started from the application context; the short run lets the activity be created before
        // it is read as current.
        MineActivity.start(app)
        screens.run(100)
        val mine = screens.current() as MineActivity
        // The certification badge is filled from a request, so waiting for it means the page has
        // loaded its data.
        assertTrue(screens.runUntil(5000) { shown(R.id.tv_user_certified).isNotEmpty() })
        return mine
    }

    private fun shown(id: Int) = screens.current()!!.findViewById<TextView>(id).text.toString()

    private fun toastSaying(text: String) = screens.runUntil(5000) { ShadowToast.getTextOfLatestToast() == text }

    /**
     * The first item of the primary clip; this throws when nothing has been copied.
     */
    private fun clipboard() =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** Clicks on the app's buttons are throttled: a person taps again later. */
    private fun tapLater(idOrText: String) {
        screens.run(50)
        // Advances the clock past the click throttle's interval, as setUpScreens does, so the tap
        // counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        screens.tap(idOrText)
    }

    /**
     * Being reified lets `is T` check the type at run time. idOrText is the assertion message, so
     * a failure names the tap that did not open its screen.
     */
    private inline fun <reified T> opens(idOrText: String): T {
        tapLater(idOrText)
        assertTrue(idOrText, screens.runUntil(5000) { screens.current() is T })
        return screens.current() as T
    }

    private fun decodeQr(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        // Copies every pixel as ARGB into one array, with a row stride of width, which is the
        // layout RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // QRCodeReader throws when it finds no code in the image, so a failure surfaces here and
        // not as a wrong string.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun mineShowsTheMaskedNameCopiesTheUidAndShowsVipAndIdentity() {
        val login = signInWithSettings()
        val name = login.username!!
        val mine = openMine()
        // The first and last characters around five stars; a name such as "uabcdefghij" shows as
        // "u*****j".
        val masked = "${name.first()}*****${name.last()}"
        assertEquals(masked, shown(R.id.tv_user_name))
        // Each tap on the name switches between the full name and the masked one.
        screens.tap("tv_user_name")
        assertEquals(name, shown(R.id.tv_user_name))
        screens.tap("tv_user_name")
        assertEquals(masked, shown(R.id.tv_user_name))

        // Tapping the uid copies it and shows the copy toast.
        screens.tap("tv_user_id")
        assertEquals(login.uid.toString(), clipboard())
        assertTrue(toastSaying(mine.getString(R.string.share_platform_copy_hint)))
        val vip = mine.findViewById<View>(R.id.tv_user_vip)
        // The badge is visible only when the stored settings say vip, but its text is the login's
        // grade either way.
        assertEquals(if (settings().vip == true) View.VISIBLE else View.GONE, vip.visibility)
        assertEquals(login.grade, shown(R.id.tv_user_vip))
        assertEquals(mine.getString(R.string.common_not_certified_text), shown(R.id.tv_user_certified))
        assertEquals("English", mine.findViewById<SettingBar>(R.id.bar_languages).getRightText().toString())
    }

    @Test
    fun mineRowsOpenTheirScreens() {
        signInWithSettings()
        openMine()
        // Every row is paired with the screen it should open; the recharge and withdraw records
        // both open HistoryActivity.
        mapOf("bar_certified" to CertifiedActivity::class, "bar_order_manage" to OrderManageActivity::class,
            "bar_recharge_record" to HistoryActivity::class, "bar_withdraw_record" to HistoryActivity::class,
            "bar_wallet_address" to WalletAddressActivity::class, "bar_share" to ShareActivity::class,
            "bar_customer_service" to OnlineCustomActivity::class, "bar_tutorial" to TutorialActivity::class,
            "bar_modify_password" to ModifyPasswordActivity::class, "bar_languages" to SwitchLanguagesActivity::class
        ).forEach { (row, screen) ->
            tapLater(row)
            // isInstance gives false while no screen is current, so the wait just goes on.
            assertTrue(row, screens.runUntil(5000) { screen.isInstance(screens.current()) })
            // Going back to Mine after each row makes every tap start from the same page.
            screens.back()
            assertTrue(screens.runUntil(2000) { screens.current() is MineActivity })
        }
    }

    @Test
    fun identityCheckUploadsThePhotoSubmitsAndThenOnlyShows() {
        val login = signInWithSettings()
        openMine()
        val check = opens<CertifiedActivity>("bar_certified")
        tapLater("et_country")
        // The country list is tapped by its visible text.
        screens.tap("China")
        assertEquals("China", shown(R.id.et_country))
        screens.type("et_name", "Alice Example")
        screens.type("et_id_number", "X1234567")

        // The picture selector opens; under Robolectric it has no gallery to pick from, so the
        // screen's result callback is handed a real image file, as the selector would.
        opens<PictureSelectorSupporterActivity>("iv_auth_image")
        // A 40×30 PNG is written to a temporary file, so the upload has a real image to send.
        val photo = File.createTempFile("idcard", ".png")
        photo.outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val picked = LocalMedia().apply { path = photo.absolutePath; realPath = photo.absolutePath; mimeType = "image/png" }
        // The picked media goes to the screen's result listener, as the selector would deliver it,
        // and the selector is then closed by hand.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(picked))
        screens.current()!!.finish()
        // The upload shows the same toast text as the later submit. reset clears it, so the next
        // wait passes only on a new toast.
        assertTrue(toastSaying(check.getString(R.string.common_submitted_tips_text)))
        ShadowToast.reset()

        tapLater("btn_commit")
        assertTrue(toastSaying(check.getString(R.string.common_submitted_tips_text)))
        assertTrue(screens.runUntil(5000) { screens.current() is MineActivity })
        // After the submit the badge changes to the text for an identity check under way.
        assertTrue(screens.runUntil(5000) { shown(R.id.tv_user_certified) == check.getString(R.string.common_do_certified_text) })
        // The app stores what it sent in MMKV, and the test checks the country, the ID number and
        // the uploaded image's path there.
        val sent = MMKV.defaultMMKV().decodeParcelable(AppCache.getPrimaryAuthInfoKey(), PrimaryAuthInfoApi.Bean::class.java)!!
        // Picking China is sent as country code 86.
        assertEquals("86", sent.countryCode)
        assertEquals("X1234567", sent.idCard)
        assertTrue(sent.idCardImg1!!.endsWith(".png"))

        // Under review: the form shows what was sent and takes nothing more.
        opens<CertifiedActivity>("bar_certified")
        assertEquals("Alice Example", shown(R.id.et_name))
        // The name field is disabled and the submit button is gone: the form only shows what was
        // sent.
        assertFalse(screens.current()!!.findViewById<View>(R.id.et_name).isEnabled)
        assertEquals(View.GONE, screens.current()!!.findViewById<View>(R.id.btn_commit).visibility)
        screens.back()
        // Marks this user's identity check as passed on the server.
        StubServer.command("identity ${login.username} pass")
        // Mine is left for Share and then returned to before the badge is checked for the
        // certified text.
        opens<ShareActivity>("bar_share").also { screens.back() }
        assertTrue(screens.runUntil(5000) { shown(R.id.tv_user_certified) == check.getString(R.string.common_certified_text) })
    }

    /** Types the password form's fields (the current one unless null) and submits it. */
    private fun submitPasswords(current: String?, new: String, again: String = new) {
        // The withdraw password's first setting has no current-password field, so null skips it.
        current?.let { screens.type("et_old_password", it) }
        screens.type("et_new_password", new)
        screens.type("et_new_password_again", again)
        tapLater("btn_modify_password_commit")
    }

    /** As the withdraw screen opens it. */
    private fun openWithdrawPassword(): WithdrawPasswordActivity {
        // Started from the current screen, as the withdraw screen would start it, and not from the
        // application.
        WithdrawPasswordActivity.start(screens.current()!!)
        screens.run(100)
        return screens.current() as WithdrawPasswordActivity
    }

    /**
     * The success tip appears as text on screen and not as a toast, so it is searched among the
     * shown texts.
     */
    private fun tipShown() =
        screens.runUntil(5000) { screens.texts().contains(app.getString(R.string.common_password_reset_success_text)) }

    @Test
    fun changeLoginPasswordShowsTheTipClosesAndTakesTheNewPassword() {
        val name = signInWithSettings().username!!
        openMine()
        opens<ModifyPasswordActivity>("bar_modify_password")
        submitPasswords(PASSWORD, "new-$PASSWORD")
        assertTrue(tipShown())
        assertTrue(screens.runUntil(5000) { screens.current() is MineActivity })
        // Signing in on the server with the new password throws unless the change took effect
        // there.
        signIn(name, "new-$PASSWORD")
    }

    @Test
    fun setWithdrawPasswordShowsTheTipAndCloses() {
        signInWithSettings()
        openMine()
        val screen = openWithdrawPassword()
        submitPasswords(null, "pay-$PASSWORD")
        assertTrue(tipShown())
        // Once the tip is shown, the screen closes itself and Mine is in front again.
        assertTrue(screens.runUntil(5000) { screen.isDestroyed && screens.current() is MineActivity })
    }

    @Test
    fun passwordScreensRefuseAMismatchAndShowTheServersRefusal() {
        val name = signInWithSettings().username!!
        openMine()
        // This message comes from the app's own resources: a mismatch is refused before any
        // request is made.
        val mismatch = app.getString(R.string.common_password_input_unlike)
        opens<ModifyPasswordActivity>("bar_modify_password")
        submitPasswords(PASSWORD, "new-$PASSWORD", "other-$PASSWORD")
        assertTrue(toastSaying(mismatch))
        // Both new-password fields are cleared after a mismatch; the joined text is empty only
        // when both are.
        assertEquals("", shown(R.id.et_new_password) + shown(R.id.et_new_password_again))
        submitPasswords("wrong-$PASSWORD", "new-$PASSWORD")
        // A wrong current password is refused by the server, and its message is shown while the
        // screen stays open.
        assertTrue(toastSaying("The current password is wrong"))
        assertTrue(screens.current() is ModifyPasswordActivity)
        // The old password still works on the server, so neither refusal changed it.
        signIn(name, PASSWORD)
        screens.back()

        // The first setting of the withdraw password succeeds and closes the screen.
        openWithdrawPassword()
        submitPasswords(null, "pay-$PASSWORD")
        assertTrue(screens.runUntil(5000) { screens.current() is MineActivity })
        // Once a withdraw password exists, the screen asks for the current one, which the second
        // call below fills in.
        openWithdrawPassword()
        submitPasswords(null, "new-$PASSWORD", "other-$PASSWORD")
        assertTrue(toastSaying(mismatch))
        submitPasswords("wrong-$PASSWORD", "new-$PASSWORD")
        // Only a wrong current value is left to refuse here, and the server's message names the
        // withdraw password.
        assertTrue(toastSaying("The current withdraw password is wrong"))
        assertTrue(screens.current() is WithdrawPasswordActivity)
    }

    @Test
    fun switchLanguageSavesItChangesTheLocaleAndRestarts() {
        signInWithSettings()
        val mine = openMine()
        val language = opens<SwitchLanguagesActivity>("bar_languages")
        try {
            // The Japanese entry is tapped by its visible label.
            screens.tap("日本語")
            assertEquals(CountryLocale.LANGUAGE_TYPE_JA.langName,
                MMKV.defaultMMKV().decodeString(AppCache.getCurrentLanguageKey()))
            assertEquals("ja", LocaleUtils.getAppLanguage())
            // Every screen closes and the app starts again: Splash, then Home for this user.
            assertTrue(mine.isDestroyed && language.isDestroyed)
            // The app starts again, and with a login stored it ends on Home.
            assertTrue(screens.runUntil(5000) { screens.current() is HomeActivity })
        } finally {
            // Resets the locale even when an assertion fails, so later tests still see English
            // texts.
            LocaleUtils.changeLocale(app, Locale.US)
        }
    }

    @Test
    fun shareShowsCopiesAndDrawsTheInviteAndSavesTheCard() {
        signInWithSettings()
        openMine()
        val share = opens<ShareActivity>("bar_share")
        val code = share.findViewById<SettingBar>(R.id.bar_invite_friend_code).rightView
        val link = share.findViewById<SettingBar>(R.id.bar_invite_friend_link).rightView
        assertTrue(screens.runUntil(5000) { code.text.isNotEmpty() })
        // The invite link carries the invite code as its code parameter.
        assertTrue(link.text.endsWith("code=${code.text}"))
        // The code and the link are tapped by their shown text, and each tap copies that text.
        tapLater(code.text.toString())
        assertEquals(code.text.toString(), clipboard())
        tapLater(link.text.toString())
        assertEquals(link.text.toString(), clipboard())

        tapLater("iv_invite_qr_code")
        val qr = screens.find("iv_qr_code") as ImageView
        // The QR image in the popup must decode back to the same invite link.
        assertEquals(link.text.toString(), decodeQr((qr.drawable as BitmapDrawable).bitmap))
        screens.back()

        val resolver = shadowOf(share.contentResolver)
        // Fixes the id of the app's next MediaStore insert, so the image's URI is known before
        // saving. The stream registered for that URI collects the bytes the app writes.
        resolver.setNextDatabaseIdForInserts(0)
        val saved = ByteArrayOutputStream()
        resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved)
        tapLater("btn_invite_friend")
        // The invite card shows the code after the label and a colon.
        assertEquals("${share.getString(R.string.common_invite_code_text)}: ${code.text}", shown(R.id.tv_invite_code))
        tapLater("iv_share_save_image")
        assertTrue(toastSaying(share.getString(R.string.image_save_success_text)))
        val card = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        assertNotNull(card)
        // The saved bytes have to decode to an image as wide as share_content_view, which the card
        // is drawn from.
        assertEquals(share.findViewById<View>(R.id.share_content_view).width, card.width)
    }

    @Test
    fun customerServiceOpensTheServicePageInAppOrInTheBrowser() {
        signInWithSettings()
        openMine()
        opens<OnlineCustomActivity>("bar_customer_service")
        // The online row opens an in-app page that loads the serviceUrl from the stored settings.
        val service = opens<ServiceActivity>("bar_online")
        val page = service.findViewById<WebView>(R.id.wv_browser_view)
        assertEquals(settings().serviceUrl, shadowOf(page).lastLoadedUrl)
        screens.back()

        tapLater("bar_line")
        // The line row hands an ACTION_VIEW intent for serviceUrl to another app, and the current
        // screen stays.
        val outside = screens.outside().last()
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals(settings().serviceUrl, outside.dataString)
        assertTrue(screens.current() is OnlineCustomActivity)

        // Without the user's settings there is no link: the tap opens nothing.
        MMKV.defaultMMKV().remove(AppCache.getUserInfoKey())
        tapLater("bar_line")
        // The last outside intent is the same one as before, so this tap sent nothing out.
        assertEquals(outside, screens.outside().last())
        assertTrue(screens.current() is OnlineCustomActivity)
    }
}
