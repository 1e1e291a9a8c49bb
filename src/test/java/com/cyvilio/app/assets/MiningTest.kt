/*
 * Drives the mining screens against the stub server: the product list and its intro, an order with
 * its income estimate, paged positions with an early redemption, and the order form's refusals.
 * Each test signs in first. It then starts a screen by Intent, or first creates positions through
 * direct API calls and then opens the list. Taps, typing and waits go through the shared screens
 * helper, with runUntil given a condition and a time budget. The private helpers read views by id
 * or by their shown text. join needs the product list on screen and leaves the order screen open.
 */
package com.cyvilio.app.assets

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvilio.app.AppTestCase
import com.cyvilio.app.ui.activity.MiningActivity
import com.cyvilio.app.ui.activity.MiningIntroduceActivity
import com.cyvilio.app.ui.activity.MiningOrderActivity
import com.cyvilio.app.ui.activity.MiningPositionListActivity
import com.cyvilio.app.ui.activity.WithdrawActivity
import com.cyvilio.widget.layout.SettingBar
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Mining: the products, their rules, joining one, and the positions with early redemption. */
class MiningTest : AppTestCase() {

    @Test
    fun productsRulesAndJoiningWithTheEstimate() {
        signIn()
        screens.start(Intent(app, MiningActivity::class.java))
        // The product list comes from the server, so the test waits for the 100-5000 limit text
        // before reading the other products' rates, terms and limits.
        assertTrue(screens.runUntil(5000) { screens.find("100-5000") != null })
        assertTrue(screens.texts().containsAll(listOf("0.6%-0.9%", "7 days", "500-20000", "4 weeks")))

        screens.tap(app.getString(R.string.mining_intro_title))
        assertTrue(screens.current() is MiningIntroduceActivity)
        assertTrue(screens.runUntil(5000) { text("tv_liquidated_damages").contains("breach rate") })
        screens.tap("tv_join")

        join("100-5000")
        assertEquals("USDT Flexible 7", (screens.find("bar_order_name") as SettingBar).leftView.text.toString())
        assertEquals("5.0%", text("bar_early_redemption"))
        screens.type("et_order_amount", "1000")
        // 0.6% and 0.9% a day on 1000 for 7 days.
        assertEquals("$42.00-63.00", text("tv_estimated_income"))
        screens.tap("tv_confirm")
        // Coming back to the product list is the sign that the order was accepted.
        assertTrue(screens.runUntil(6000) { screens.current() is MiningActivity })

        // The count and the amount are checked after the visibility switch is tapped; the amount
        // reads 1000.0, the sum just joined.
        screens.tap("iv_switch_visible")
        assertTrue(screens.runUntil(5000) { text("tv_order_count") == "1" })
        assertEquals("1000.0", text("tv_amount"))
    }

    @Test
    fun positionsArePagedAndAnEarlyRedemptionKeepsTheBreachRate() {
        val token = signIn().accessToken
        // Eleven joins through the API, product id 1 at 100 each, give one more position than the
        // ten the first page shows, so there is a second page to fetch.
        repeat(11) { call(token, "mining_lock/join", "id" to "1", "amount" to "100") }
        screens.start(Intent(app, MiningPositionListActivity::class.java))
        assertTrue(screens.runUntil(5000) { rows() == 10 })
        // The helper gets the page endpoint, the list's refresh layout, the 11 rows expected in
        // the end and the row counter.
        pullAgainAfterAFailedPage("mining_lock/userList", screens.find("refresh_layout") as SmartRefreshLayout, 11) { rows() }

        screens.tap("btn_cancel_position")
        assertTrue(screens.runUntil(5000) { screens.find(app.getString(R.string.position_redeemed_text)) != null })
        // 11 × 100 locked, one of them redeemed less its 5% breach rate, plus seconds of income.
        screens.start(Intent(app, WithdrawActivity::class.java))
        // Traced: 10000 − 11 × 100 = 8900, and the redeemed 100 less its 5 of breach rate adds 95,
        // giving 8995; the 0.01 of room takes the income of the seconds it was held.
        assertTrue(screens.runUntil(5000) { usable() in 8995.0..8995.01 })
    }

    @Test
    fun amountsOutsideTheProductsLimitsAreRefused() {
        signIn()
        screens.start(Intent(app, MiningActivity::class.java))
        assertTrue(screens.runUntil(5000) { screens.find("500-20000") != null })
        join("500-20000")
        screens.tap("tv_confirm")
        // With the amount left empty the refusal toast is already shown, so no wait is needed.
        assertEquals(app.getString(R.string.common_finish_input), ShadowToast.getTextOfLatestToast())
        // A lone decimal point, as typing a decimal amount starts, is no amount yet.
        screens.type("et_order_amount", ".")
        screens.tap("tv_confirm")
        assertEquals(app.getString(R.string.common_finish_input), ShadowToast.getTextOfLatestToast())
        // 499 and 20001 fall just outside 500–20000 and are refused by the limits; 15000 lies
        // inside them, so its refusal comes from the balance check instead.
        for ((amount, reason) in listOf(
            "499" to "The amount must be between 500 and 20000 USDT",
            "20001" to "The amount must be between 500 and 20000 USDT",
            "15000" to "Insufficient USDT balance"
        )) {
            screens.type("et_order_amount", amount)
            screens.tap("tv_confirm")
            assertTrue(amount, screens.runUntil(5000) { ShadowToast.getTextOfLatestToast() == reason })
        }
        // 500, the lower limit itself, is accepted, so the bound is inclusive.
        screens.type("et_order_amount", "500")
        screens.tap("tv_confirm")
        assertTrue(screens.runUntil(6000) { screens.current() is MiningActivity })
    }

    /** Taps Join on the product with this single limit. */
    private fun join(limit: String) {
        val list = screens.find("rv_mining_list") as RecyclerView
        // Only rows laid out in the list are searched, and first throws if no row holds the text,
        // which fails the test.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { has(it, limit) }
        // Every row has a btn_purchase, so the click goes through the matched row and not through
        // a lookup by id.
        row.findViewById<View>(R.id.btn_purchase).performClick()
        screens.run(300)
        assertTrue(screens.current() is MiningOrderActivity)
    }

    /**
     * Walks the view tree depth first and matches only a TextView whose whole text equals the
     * given one.
     */
    private fun has(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { has(view.getChildAt(it), text) }
        else -> false
    }

    /**
     * Counts the adapter's items, not the attached rows, and gives 0 before an adapter is set.
     */
    private fun rows() = (screens.find("rv_position_list") as RecyclerView).adapter?.itemCount ?: 0

    /**
     * Reads the SettingBar's second child and parses what follows ': '; without that separator
     * substringAfter keeps the whole text.
     */
    private fun usable() = ((screens.find("bar_usable_amount_title") as SettingBar).getChildAt(1) as TextView)
        .text.toString().substringAfter(": ").toDouble()

    /**
     * A SettingBar is read through its right text and a TextView directly; a missing view or any
     * other type reads as empty.
     */
    private fun text(id: String): String = when (val view = screens.find(id)) {
        is SettingBar -> view.getRightText().toString()
        is TextView -> view.text.toString()
        else -> ""
    }
}
