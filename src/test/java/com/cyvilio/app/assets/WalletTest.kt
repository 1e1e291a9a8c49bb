/*
 * Exercises deposit, withdrawal, wallet addresses and the deposit and withdrawal records against
 * the stub server. Tests sign in and set up state through direct API calls such as bank/doAdd and
 * user/doWithdrawPassword, or through StubServer commands. They then drive the screens and read
 * views by id. Many taps come after screens.run(1600), so that a throttled button takes the next
 * click. The private helpers find a record fragment of a given class in the current activity and
 * read its list and refresh layout from the fragment's own view.
 */
package com.cyvilio.app.assets

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cyvilio.app.AppTestCase
import com.cyvilio.app.ui.activity.HistoryActivity
import com.cyvilio.app.ui.activity.RechargeActivity
import com.cyvilio.app.ui.activity.WalletAddressActivity
import com.cyvilio.app.ui.activity.WithdrawActivity
import com.cyvilio.app.ui.activity.WithdrawPasswordActivity
import com.cyvilio.app.ui.fragment.RechargeRecordFragment
import com.cyvilio.app.ui.fragment.WithdrawRecordFragment
import com.cyvilio.widget.layout.SettingBar
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.util.concurrent.CountDownLatch

/** Deposit, withdrawal, wallet addresses and the records, as a user reaches them from Assets. */
class WalletTest : AppTestCase() {

    @Test
    fun depositShowsTheAddressOfEachChainAndItsRecords() {
        signIn()
        // The latch holds back the deposit methods: the hook given to beforeNext waits on it, so
        // the picker is opened while nothing has arrived.
        val methods = CountDownLatch(1)
        beforeNext("top_up/doGetPays") { methods.await() }
        screens.start(Intent(app, RechargeActivity::class.java))
        // Before the deposit methods come the currency picker has none; it lists them once they came.
        screens.tap("bar_currency_type")
        assertNull(screens.find("ETH"))
        screens.back()
        // Counting down releases the held response once the empty picker has been checked.
        methods.countDown()
        screens.run(1600) // the click throttle's interval
        assertTrue(screens.runUntil(5000) { text("tv_recharge_url").isNotEmpty() })
        assertEquals("USDT", text("bar_currency_type"))
        // TRC20 is the chain picked first; its address begins with T, the form of a Tron address,
        // and the ERC20 one begins with 0x.
        assertTrue(screens.find("tv_chain_trc20")!!.isSelected)
        val trc20 = text("tv_recharge_url")
        assertTrue(trc20, trc20.startsWith("T"))
        assertTrue((screens.find("iv_qr_code") as ImageView).drawable is BitmapDrawable)

        screens.tap("tv_chain_erc20")
        val erc20 = text("tv_recharge_url")
        assertTrue(erc20, erc20.startsWith("0x"))
        // Tapping the shown address copies it, so the clipboard's first item must equal it.
        screens.tap(erc20)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(erc20, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // A currency the server lists without a chain is deposited through customer service.
        screens.run(1600)
        screens.tap("bar_currency_type")
        screens.tap("ETH")
        assertEquals("ETH", text("bar_currency_type"))
        // ETH has no chain tabs, so the contact tip shows, the ERC20 tab is gone and the address
        // text is empty.
        assertEquals(View.VISIBLE, screens.find("tv_contact_tips")!!.visibility)
        assertEquals(null, screens.find("tv_chain_erc20"))
        assertEquals("", text("tv_recharge_url"))

        screens.tap(app.getString(R.string.records_title))
        assertTrue(screens.current() is HistoryActivity)
        // A fresh user has exactly five deposit records here; recordsArePagedAndRefreshed builds
        // on that count.
        assertTrue(screens.runUntil(5000) { rows(RechargeRecordFragment::class.java) == 5 })
    }

    @Test
    fun withdrawalGoesToTheChosenAddressWithTheWithdrawPassword() {
        val user = signIn()
        // An address is added through the API so that the address list has one to select.
        call(user.accessToken, "bank/doAdd", "bankId" to "1", "address" to "TWithdrawTarget01", "chain" to "TRC20")
        screens.start(Intent(app, WithdrawActivity::class.java))
        // endsWith lets the bar carry a label before the amount.
        assertTrue(screens.runUntil(5000) { usable().endsWith("10000.0") })

        // The withdraw password is set on its own screen, reached from the tip under the form.
        screens.tap("tv_withdraw_tips")
        assertTrue(screens.current() is WithdrawPasswordActivity)
        screens.type("et_new_password", "pay12345")
        screens.type("et_new_password_again", "pay12345")
        screens.run(1600)
        screens.tap("btn_modify_password_commit")
        assertTrue(screens.runUntil(6000) { screens.current() is WithdrawActivity })

        chooseAddress()
        // After selection, the address bar's middle text names the currency.
        assertEquals("USDT", (screens.find("bar_withdraw_to_bank") as SettingBar).centerSubTitle())
        screens.run(1600)
        screens.tap("tv_withdraw_all")
        // Withdraw all fills in the whole usable balance, 10000.0.
        assertEquals("10000.0", text("et_withdraw_amount"))
        screens.type("et_withdraw_amount", "100")
        screens.type("et_withdraw_password", "pay12345")
        screens.run(1600)
        screens.tap("btn_confirm")
        // Leaving the withdrawal screen is the sign that the request went through; reopening it
        // shows 10000 − 100 = 9900.0.
        assertTrue(screens.runUntil(6000) { screens.current() !is WithdrawActivity })

        screens.start(Intent(app, WithdrawActivity::class.java))
        assertTrue(screens.runUntil(5000) { usable().endsWith("9900.0") })
    }

    @Test
    fun refusedWithdrawalsShowTheServersReason() {
        val user = signIn()
        call(user.accessToken, "bank/doAdd", "bankId" to "1", "address" to "TWithdrawTarget02", "chain" to "TRC20")
        call(user.accessToken, "user/doWithdrawPassword", "password" to "pay12345", "rePassword" to "pay12345")
        screens.start(Intent(app, WithdrawActivity::class.java))
        // Before an address or an amount is given, confirming shows the finish-input toast at
        // once.
        screens.tap("btn_confirm")
        assertEquals(app.getString(R.string.common_finish_input), ShadowToast.getTextOfLatestToast())

        chooseAddress()
        // A lone decimal point, as typing a decimal amount starts, is no amount yet.
        screens.type("et_withdraw_amount", ".")
        screens.type("et_withdraw_password", "pay12345")
        screens.run(1600)
        screens.tap("btn_confirm")
        assertEquals(app.getString(R.string.common_finish_input), ShadowToast.getTextOfLatestToast())
        screens.type("et_withdraw_amount", "100")
        screens.type("et_withdraw_password", "wrong999")
        screens.run(1600)
        screens.tap("btn_confirm")
        assertTrue(screens.runUntil(5000) { ShadowToast.getTextOfLatestToast() == "Wrong withdraw password" })

        // 20000 passes the form's checks but exceeds the 10000 balance, so the refusal text comes
        // from the server and the screen stays open.
        screens.type("et_withdraw_amount", "20000")
        screens.type("et_withdraw_password", "pay12345")
        screens.run(1600)
        screens.tap("btn_confirm")
        assertTrue(screens.runUntil(5000) { ShadowToast.getTextOfLatestToast() == "Insufficient USDT balance" })
        assertTrue(screens.current() is WithdrawActivity)
        screens.run(1600)
        // Reloading the balance after the refusals still gives 10000.0, so nothing was taken.
        screens.tap("btn_refresh_usable")
        assertTrue(screens.runUntil(5000) { usable().endsWith("10000.0") })
    }

    @Test
    fun walletAddressesAreAddedForACurrencyAndDeletedAfterConfirming() {
        signIn()
        screens.start(Intent(app, WalletAddressActivity::class.java))
        screens.tap("btn_add_wallet_address")
        screens.tap("bar_selected_currency")
        // The currency list loads from the server, so the test waits for BTC before tapping it.
        assertTrue(screens.runUntil(5000) { screens.find("BTC") != null })
        screens.tap("BTC")
        assertEquals("BTC", text("bar_selected_currency"))
        screens.type("et_wallet_info", "bc1qsavedaddress")
        screens.tap("tv_confirm")
        assertTrue(screens.runUntil(5000) { screens.current() is WalletAddressActivity && screens.find("bc1qsavedaddress") != null })
        assertEquals("BTC", text("tv_wallet_name"))

        // The delete icon asks first; the address goes only after the confirm button.
        screens.tap("iv_wallet_del")
        screens.tap(app.getString(R.string.common_confirm))
        assertTrue(screens.runUntil(5000) { screens.find("bc1qsavedaddress") == null })
    }

    @Test
    fun recordsArePagedAndRefreshed() {
        val user = signIn()
        // Six deposits of 10, added to the five records a fresh user has, make 11, one more than
        // the ten rows of a first page.
        repeat(6) { StubServer.command("deposit ${user.username} USDT 10") }
        call(user.accessToken, "bank/doAdd", "bankId" to "1", "address" to "TWithdrawTarget03", "chain" to "TRC20")
        call(user.accessToken, "user/doWithdrawPassword", "password" to "pay12345", "rePassword" to "pay12345")
        // One withdrawal of 50 to the stored address gives the single record checked on the
        // withdrawal tab.
        call(user.accessToken, "withdraw/doAdd", "userBankId" to bankId(user.accessToken), "amount" to "50",
            "withdrawPassword" to "pay12345")

        screens.start(Intent(app, HistoryActivity::class.java))
        assertTrue(screens.runUntil(5000) { rows(RechargeRecordFragment::class.java) == 10 })
        pullAgainAfterAFailedPage("top_up/doGetList", refreshLayout(RechargeRecordFragment::class.java), 11) {
            rows(RechargeRecordFragment::class.java)
        }

        screens.tap(app.getString(R.string.bar_withdraw_record_text))
        assertTrue(screens.runUntil(5000) { rows(WithdrawRecordFragment::class.java) == 1 })
        assertTrue(screens.runUntil(5000) { text("tv_withdraw_status") == "Under review" })
        // The record's id comes from the first entry of the API's list, and the stub command
        // rejects it; the refresh must then show the new status.
        val id = call(user.accessToken, "withdraw/doGetList").getAsJsonArray("data")[0].asJsonObject.get("id").asString
        StubServer.command("withdraw $id reject")
        refreshLayout(WithdrawRecordFragment::class.java).autoRefresh()
        assertTrue(screens.runUntil(5000) { text("tv_withdraw_status") == "Rejected" })
    }

    @Test
    fun aWithdrawalRecordsPageThatFailsIsAskedForAgain() {
        val user = signIn()
        call(user.accessToken, "bank/doAdd", "bankId" to "1", "address" to "TWithdrawTarget04", "chain" to "TRC20")
        call(user.accessToken, "user/doWithdrawPassword", "password" to "pay12345", "rePassword" to "pay12345")
        val bank = bankId(user.accessToken)
        // Eleven withdrawals of 20, 220 in all, stay within the balance and again go one past a
        // ten-row first page.
        repeat(11) { call(user.accessToken, "withdraw/doAdd", "userBankId" to bank, "amount" to "20", "withdrawPassword" to "pay12345") }

        screens.start(Intent(app, HistoryActivity::class.java))
        screens.tap(app.getString(R.string.bar_withdraw_record_text))
        assertTrue(screens.runUntil(5000) { rows(WithdrawRecordFragment::class.java) == 10 })
        pullAgainAfterAFailedPage("withdraw/doGetList", refreshLayout(WithdrawRecordFragment::class.java), 11) {
            rows(WithdrawRecordFragment::class.java)
        }
    }

    /** Opens the address list in select mode from the withdrawal form and takes the first address. */
    private fun chooseAddress() {
        screens.run(1600)
        screens.tap("bar_withdraw_to_bank")
        assertTrue(screens.current() is WalletAddressActivity)
        assertTrue(screens.runUntil(5000) { screens.find("tv_select") != null })
        screens.tap("tv_select")
        assertTrue(screens.current() is WithdrawActivity)
    }

    /**
     * The balance is read as the bar's middle text, label included.
     */
    private fun usable() = (screens.find("bar_usable_amount_title") as SettingBar).centerSubTitle()

    /** The text a SettingBar shows between its title and its value. */
    private fun SettingBar.centerSubTitle() = (getChildAt(1) as TextView).text.toString()

    private fun text(id: String): String = when (val view = screens.find(id)) {
        is SettingBar -> view.getRightText().toString()
        is TextView -> view.text.toString()
        else -> ""
    }

    /**
     * Finds the first fragment of the given class in the current activity and returns its view;
     * first throws if none is attached, and requireView throws before the view exists.
     */
    private fun page(type: Class<*>) = (screens.current() as FragmentActivity).supportFragmentManager
        .fragments.first { type.isInstance(it) }.requireView()

    /**
     * The withdrawal fragment keeps its rows in rv_withdraw_list; any other type is read from
     * rv_record_list.
     */
    private fun rows(type: Class<*>): Int {
        val list = page(type).findViewById<RecyclerView>(
            if (type == WithdrawRecordFragment::class.java) R.id.rv_withdraw_list else R.id.rv_record_list
        )
        return list.adapter?.itemCount ?: 0
    }

    /**
     * Both record fragments use rl_record_refresh, so the search starts from the fragment's own
     * view.
     */
    private fun refreshLayout(type: Class<*>) = page(type).findViewById<SmartRefreshLayout>(R.id.rl_record_refresh)

    /**
     * Takes the id of the first address the API lists; each test that uses it adds exactly one
     * address beforehand.
     */
    private fun bankId(token: String?): String =
        call(token, "bank/doGetList").getAsJsonArray("data")[0].asJsonObject.get("id").asString
}
