/*
 * Tests Home's Assets tab and the Exchange page inside its Trade tab by reaching into each
 * fragment's views, because several pages of the activity share view ids. openHome puts away any
 * opening popup; selectTab and page find the tab and the fragment; tap and tapText click and then
 * let the main looper run. A new user's balances come from the server; the tests use 10000 USDT
 * and expect USDC to start at 500. A deposit made through StubServer.command reaches AppCache by
 * way of the socket.
 */
package com.cyvilio.app.assets

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import base.BaseListAdapter
import com.angcyo.tablayout.DslTabLayout
import com.cyvilio.app.AppTestCase
import com.cyvilio.app.http.api.UserBalanceApi
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.HomeActivity
import com.cyvilio.app.ui.activity.MiningActivity
import com.cyvilio.app.ui.activity.RechargeActivity
import com.cyvilio.app.ui.activity.WithdrawActivity
import com.cyvilio.app.ui.fragment.AssetsFragment
import com.cyvilio.app.ui.fragment.ExchangeFragment
import com.cyvilio.app.ui.fragment.TransactionsFragment
import com.cyvilio.widget.layout.SettingBar
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.BasePopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.math.BigDecimal
import java.math.RoundingMode

/** Home's Assets tab, and the Exchange page of its Trade tab. */
class AssetsTest : AppTestCase() {

    @Test
    fun assetsTabShowsBalancesTotalAndProfitAndFollowsTheSocket() {
        val user = signIn()
        openHome()
        selectTab(3)
        // Bottom navigation item 3 is the Assets tab.
        var assets = page(AssetsFragment::class.java)
        // The page's view as shown once its data is in (the pager may lay the page out again).
        assertTrue(screens.runUntil(20000) { assets = page(AssetsFragment::class.java); balances(assets).isNotEmpty() && text(assets, R.id.tv_vip) == "VIP1" })
        // The total starts hidden.
        assertEquals("****", text(assets, R.id.tv_total_amount))

        tap(assets, R.id.iv_switch_visible)
        // The total is the sum of price × spot over all rows, rounded half up to two decimals;
        // rows of 1 × 10000 and 2 × 0.5 would give 10001.00.
        val total = balances(assets).sumOf { it.price!!.toDouble() * it.spot!!.toDouble() }
        assertEquals(BigDecimal(total.toString()).setScale(2, RoundingMode.HALF_UP).toString(),
            text(assets, R.id.tv_total_amount))
        text(assets, R.id.tv_today_income).toDouble()
        assertTrue(text(assets, R.id.tv_today_income_rate).endsWith("%"))
        // Some text on the page reads exactly 10000, the user's USDT balance.
        assertTrue(textIn(assets, "10000") != null)

        // A deposit arrives: the socket's amount push makes Home reload the balances it keeps.
        StubServer.command("deposit ${user.username} USDT 250")
        // A deposit of 250 brings the balance Home keeps in AppCache from 10000 to 10250.
        assertTrue(screens.runUntil(5000) { AppCache.getUsdtBalanceAmount() == 10250.0 })
        // The list itself changes only after a refresh.
        assets.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        assertTrue(screens.runUntil(5000) { textIn(assets, "10250") != null })
        tap(assets, R.id.iv_switch_visible)
        assertEquals("****", text(assets, R.id.tv_total_amount))

        ((assets as ViewGroup).getChildAt(0) as TitleBar).rightView.performClick()
        screens.run(300)
        assertTrue(screens.current() is MiningActivity)
        screens.back()
        tap(assets, R.id.tv_recharge)
        assertTrue(screens.current() is RechargeActivity)
        screens.back()
        tap(assets, R.id.tv_withdraw)
        assertTrue(screens.current() is WithdrawActivity)
    }

    @Test
    fun exchangeConvertsBetweenTwoBalancesAndTheBalancesFollow() {
        signIn()
        val exchange = openExchange()
        choose(exchange, R.id.bar_from, "USDC")
        choose(exchange, R.id.bar_to, "USDT")
        type(exchange, "100")
        // Swaps the two sides, so USDT becomes the side being converted from.
        tap(exchange, R.id.iv_trade)
        assertEquals("USDT", exchange.findViewById<SettingBar>(R.id.bar_from).getRightText().toString())
        assertEquals("USDC", exchange.findViewById<SettingBar>(R.id.bar_to).getRightText().toString())
        tap(exchange, R.id.tv_withdraw_all)
        // "All" fills in the whole USDT balance.
        assertEquals("10000", text(exchange, R.id.et_withdraw_currency_amount))
        val estimate = text(exchange, R.id.tv_to_withdraw_all).toDouble()

        tap(exchange, R.id.btn_buy)
        assertTrue(screens.runUntil(5000) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.common_submitted_tips_text) })
        assertTrue(screens.runUntil(5000) { AppCache.getUsdtBalanceAmount() == 0.0 })
        // All of the USDT is gone, and USDC has grown by the shown estimate from 500, within
        // 0.0001.
        assertEquals(500 + estimate, AppCache.getBalanceAmount("USDC"), 0.0001)
    }

    @Test
    fun exchangeEstimateTakesBothSidesPrices() {
        signIn()
        val exchange = openExchange()
        choose(exchange, R.id.bar_from, "BUSD")
        type(exchange, "250")
        // With only one side chosen, the estimate stays 0.00.
        assertEquals("0.00", text(exchange, R.id.tv_to_withdraw_all))
        choose(exchange, R.id.bar_to, "USDC")
        // BUSD stands at 1.0004 USDT and USDC at 0.9998; the estimate keeps four decimals.
        assertEquals("250.1500", text(exchange, R.id.tv_to_withdraw_all))
        tap(exchange, R.id.iv_trade)
        // 250 × 1.0004 / 0.9998 ≈ 250.15003 shows as 250.1500; after the swap, 250 × 0.9998 /
        // 1.0004 ≈ 249.85006 shows as 249.8500.
        assertEquals("249.8500", text(exchange, R.id.tv_to_withdraw_all))

        // The same currency on both sides leaves the other side empty.
        choose(exchange, R.id.bar_to, "USDC")
        // Choosing on one side the currency already on the other side clears the other side.
        assertEquals("", exchange.findViewById<SettingBar>(R.id.bar_from).getRightText().toString())
        assertEquals("0.00", text(exchange, R.id.tv_to_withdraw_all))
    }

    /** Home as the login screen opens it, with the notices it may show put away. */
    private fun openHome() {
        screens.start(Intent(app, HomeActivity::class.java))
        // Waits up to 3 s for a popup, and goes on if none shows.
        screens.runUntil(3000) { popup() != null }
        popup()?.let { tapText(it, app.getString(R.string.common_confirm)) }
    }

    private fun openExchange(): View {
        openHome()
        selectTab(2)
        val trade = page(TransactionsFragment::class.java)
        // Tab 3 of the Trade tab's own tab layout opens Exchange.
        trade.findViewById<DslTabLayout>(R.id.tab_layout).getChildAt(3).performClick()
        screens.run(500)
        val exchange = page(ExchangeFragment::class.java)
        // Waits until three enabled balances with icons are kept, so each currency list has
        // entries to choose.
        assertTrue(screens.runUntil(5000) { AppCache.getEnabledBalancesWithIcons().size == 3 })
        return exchange
    }

    /** Taps the bar, then the currency in the list it opens. */
    private fun choose(page: View, bar: Int, currency: String) {
        tap(page, bar)
        // The list of currencies opens as a popup, and the entry is tapped by its text.
        tapText(popup()!!, currency)
    }

    /** Taps a view of this page (other pages of the activity use the same ids). */
    private fun tap(page: View, id: Int) {
        page.findViewById<View>(id).performClick()
        // Lets the click's work run on the main looper before the next step.
        screens.run(300)
    }

    private fun type(exchange: View, amount: String) {
        exchange.findViewById<EditText>(R.id.et_withdraw_currency_amount).setText(amount)
        screens.run(50)
    }

    private fun tapText(root: View, text: String) {
        // Climbs from the matching text view to its first clickable ancestor. When no view has the
        // text the sequence is empty, and first throws.
        generateSequence(textIn(root, text)) { it.parent as? View }.first { it.isClickable }.performClick()
        screens.run(100)
    }

    private fun popup(): BasePopupView? {
        val content = screens.current()?.findViewById<ViewGroup>(android.R.id.content) ?: return null
        // Popups are added to the activity's content view, so the last shown popup there is the
        // one on top.
        return (0 until content.childCount).map { content.getChildAt(it) }.lastOrNull { it is BasePopupView && it.isShown } as BasePopupView?
    }

    /** Taps the bottom navigation's item. */
    private fun selectTab(index: Int) {
        (screens.find("rv_home_navigation") as RecyclerView).getChildAt(index).performClick()
        screens.run(500)
    }

    /** A page's view, wherever it stands in the activity's fragments. */
    private fun page(type: Class<out Fragment>): View {
        // Looks among these fragments first, then goes into the child fragments of added ones,
        // depth first.
        fun search(fragments: List<Fragment>): Fragment? = fragments.firstOrNull { type.isInstance(it) }
            ?: fragments.firstNotNullOfOrNull { if (it.isAdded) search(it.childFragmentManager.fragments) else null }
        // Fails when no fragment of the type is found or its view is not created.
        return search((screens.current() as FragmentActivity).supportFragmentManager.fragments)!!.requireView()
    }

    /** The rows of the balance list (after its header). */
    @Suppress("UNCHECKED_CAST")
    private fun balances(assets: View) = (assets.findViewById<RecyclerView>(R.id.rv_asset_list).adapter as ConcatAdapter)
        .adapters.filterIsInstance<BaseListAdapter<*>>().first().data as List<UserBalanceApi.Bean>

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * Searches the views depth first and returns the first TextView whose whole text equals the
     * given one, or null.
     */
    private fun textIn(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textIn(view.getChildAt(it), text) }
        else -> null
    }

}
