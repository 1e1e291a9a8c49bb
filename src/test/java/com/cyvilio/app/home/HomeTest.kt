/*
 * Starts the app from the launcher against the stub server and checks Home: the bottom tabs and
 * shortcuts, the notices, banner, lists and pull-to-refresh, socket pushes into the quote grid and
 * balances, an expired login, and the restart after a crash. openHome signs in, launches, waits
 * for a three-item quote grid and the notice dialog, and keeps the HomeActivity in home for later
 * checks. Quote and balance state is read through AppCache and MMKV. Pushes are driven with
 * StubServer commands or by posting a TopDataEvent directly.
 */
package com.cyvilio.app.home

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.cyvilio.app.AppTestCase
import com.cyvilio.app.http.api.AccountInfoApi
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.api.LoginApi
import com.cyvilio.app.http.api.PrimaryAuthInfoApi
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.AboutUsActivity
import com.cyvilio.app.ui.activity.CurrencyChartActivity
import com.cyvilio.app.ui.activity.HomeActivity
import com.cyvilio.app.ui.activity.LoginActivity
import com.cyvilio.app.ui.activity.MineActivity
import com.cyvilio.app.ui.activity.MiningActivity
import com.cyvilio.app.ui.activity.NewsActivity
import com.cyvilio.app.ui.activity.NoticeActivity
import com.cyvilio.app.ui.activity.OnlineCustomActivity
import com.cyvilio.app.ui.activity.RechargeActivity
import com.cyvilio.app.ui.activity.RestartActivity
import com.cyvilio.app.ui.activity.ShareActivity
import com.cyvilio.app.ui.activity.SplashActivity
import com.cyvilio.app.ui.activity.TutorialActivity
import com.cyvilio.app.ui.activity.WalletAddressActivity
import com.cyvilio.app.ui.activity.WhiteBookSelectActivity
import com.cyvilio.app.ui.fragment.AssetsFragment
import com.cyvilio.app.ui.fragment.HomeFragment
import com.cyvilio.app.ui.fragment.QuotesFragment
import com.cyvilio.app.ui.fragment.TransactionsFragment
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import com.tencent.mmkv.MMKV
import com.zhpan.bannerview.BannerViewPager
import event.TopDataEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import pager.TabPagerAdapter
import server.StubServer
import websocket.WebSocketClient
import kotlin.math.abs
import kotlin.reflect.KClass

/** Home from the launcher: its tabs, shortcuts, lists and notices, the socket's pushes, expiry and crashes. */
class HomeTest : AppTestCase() {

    /**
     * Set only by openHome, so each test calls openHome before it uses this.
     */
    private lateinit var home: HomeActivity

    /** Starts the app from the launcher with a stored login and waits for Home's data and notices. */
    private fun openHome(login: LoginApi.Bean = signIn()): LoginApi.Bean {
        screens.launch()
        // Home is ready once the grid holds three quotes and the notice dialog's title is on
        // screen; launching gets a budget of 15000.
        assertTrue(screens.runUntil(15000) { grid()?.childCount == 3 && text(R.string.home_notice_title) in screens.texts() })
        home = screens.current() as HomeActivity
        return login
    }

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Gives null while the current screen is not Home, so the grid checks inside runUntil turn
     * false instead of throwing.
     */
    private fun grid() = (screens.current() as? HomeActivity)?.findViewById<RecyclerView>(R.id.rv_home_currency_quotes)

    /**
     * The shown tab's fragment comes from the adapter at the pager's current item.
     */
    private fun page(pager: ViewPager) = (pager.adapter as TabPagerAdapter<*>).getItem(pager.currentItem)

    @Test
    fun theTabsAndEveryShortcutOpenTheirScreensAndBackTwiceLeaves() {
        openHome()
        // The account info and the primary-auth info are cached after Home opens, so the test
        // waits for both in MMKV.
        assertTrue(screens.runUntil(5000) {
            MMKV.defaultMMKV().decodeParcelable(AppCache.getAccountInfoKey(), AccountInfoApi.Bean::class.java) != null &&
                MMKV.defaultMMKV().decodeParcelable(AppCache.getPrimaryAuthInfoKey(), PrimaryAuthInfoApi.Bean::class.java) != null
        })
        // Back closes the notices over Home; Home stays.
        screens.back()
        assertTrue(text(R.string.home_notice_title) !in screens.texts())
        // No toast yet: this first back only closed the notices and gave no exit hint.
        assertNull(ShadowToast.getTextOfLatestToast())
        val pager = home.findViewById<ViewPager>(R.id.vp_home_pager)
        // Home's own tab comes last, so the shortcuts below are tapped on the Home page.
        for ((tab, shown) in listOf<Pair<Int, KClass<*>>>(R.string.home_nav_quotes to QuotesFragment::class,
                R.string.home_nav_transactions to TransactionsFragment::class,
                R.string.home_nav_assets to AssetsFragment::class, R.string.home_nav_index to HomeFragment::class)) {
            screens.tap(text(tab))
            assertTrue(shown.isInstance(page(pager)))
        }
        for ((shortcut, opened) in listOf<Pair<String, KClass<out Activity>>>("iv_user_center" to MineActivity::class,
                "tv_grid_share" to ShareActivity::class, "tv_grid_wallet" to WalletAddressActivity::class,
                "tv_grid_information" to NewsActivity::class, "tv_grid_tutorial" to TutorialActivity::class,
                "tv_grid_customer_service" to OnlineCustomActivity::class, "tv_grid_bank" to MiningActivity::class,
                "tv_about_us" to AboutUsActivity::class, "tv_book" to WhiteBookSelectActivity::class,
                "cl_recharge_banner" to RechargeActivity::class)) {
            screens.tap(shortcut)
            // Each shortcut must open its screen, and back must return to the very same Home
            // instance, not a new one.
            assertTrue(shortcut, screens.runUntil(3000) { opened.isInstance(screens.current()) })
            screens.back()
            assertTrue(shortcut, screens.runUntil(3000) { screens.current() === home })
        }

        // After the throttle interval, a first back only shows the exit hint and keeps Home; the
        // second back closes it, leaving no current screen.
        screens.run(1600)
        screens.back()
        assertEquals(text(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast())
        assertSame(home, screens.current())
        screens.back()
        assertTrue(screens.runUntil(2000) { screens.current() == null })
    }

    @Test
    fun homeShowsTheQuotesBothListsAndTheNoticesAndRefreshes() {
        openHome()
        val notices = home.findViewById<RecyclerView>(R.id.rv_notice_list)
        // The first notice's title is both the tap target and the title the notice screen must
        // show.
        val notice = notices.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString()
        screens.tap(notice)
        assertTrue(screens.runUntil(3000) { screens.current() is NoticeActivity })
        assertEquals(notice, screens.current()!!.findViewById<TextView>(R.id.tv_notice_title).text.toString())
        // Back returns to the notice dialog, which the confirm button then closes.
        screens.back()
        screens.tap(text(R.string.common_confirm))
        assertTrue(text(R.string.home_notice_title) !in screens.texts())

        // The banner's pager is its first child, a ViewPager2 whose adapter must hold items.
        val banner = home.findViewById<BannerViewPager<*>>(R.id.home_banner).getChildAt(0) as ViewPager2
        assertTrue(banner.adapter!!.itemCount > 0)
        val homePage = page(home.findViewById(R.id.vp_home_pager)) as HomeFragment
        // The fragment's inner pager shares the id vp_home_pager with the activity's pager, so it
        // is looked up inside the fragment's view.
        val lists = homePage.requireView().findViewById<ViewPager>(R.id.vp_home_pager)
        val title = home.findViewById<TextView>(R.id.tv_currency_percentage_title)
        // The list tabs switch the inner pager and the column title together: volume for item 1,
        // change for item 0.
        screens.tap(text(R.string.tab_transaction_list_title))
        assertEquals(1, lists.currentItem)
        assertEquals(text(R.string.common_quote_vol_text), title.text.toString())
        screens.tap(text(R.string.tab_gain_list_title))
        assertEquals(0, lists.currentItem)
        assertEquals(text(R.string.common_quote_change_text), title.text.toString())

        val refresh = home.findViewById<SmartRefreshLayout>(R.id.home_refresh_layout)
        val states = mutableListOf<RefreshState>()
        // Each state change is recorded, so the test can see the refresh pass through Refreshing
        // and come back to None.
        refresh.setOnMultiListener(object : SimpleMultiListener() {
            override fun onStateChanged(layout: RefreshLayout, old: RefreshState, new: RefreshState) { states += new }
        })
        assertTrue(refresh.autoRefresh())
        assertTrue(screens.runUntil(5000) { states.lastOrNull() == RefreshState.None })
        assertTrue(RefreshState.Refreshing in states)

        // A quote of the grid opens its chart.
        val quote = grid()!!.getChildAt(0).findViewById<TextView>(R.id.tv_currency_label).text.toString()
        screens.tap(quote)
        assertTrue(screens.runUntil(3000) { screens.current() is CurrencyChartActivity })
        // The chart is opened with the quote's data in its intent, and the grid label starts with
        // that data's symbol name.
        assertTrue(quote.startsWith(screens.current()!!.intent.getParcelableExtra<HomeDataApi.BitData>(
            CurrencyChartActivity.KEY_CURRENCY_CHART_INTENT_PARAMS_BIT_DATA)!!.symbolName!!))
    }

    @Test
    fun socketPushesUpdateTheQuotesGridAndReloadTheBalances() {
        // Clearing the cached balances lets the wait below see them loaded again for this new
        // user.
        val name = newUser()
        AppCache.setBalances(emptyList())
        openHome(signIn(name))
        assertTrue(screens.runUntil(5000) { AppCache.getEnabledBalancesWithIcons().isNotEmpty() })
        val usdt = AppCache.getUsdtBalanceAmount()

        // The current BTC price is kept so that finally can restore it, whatever the assertion
        // does.
        val btc = AppCache.getTopData()!!.getBitList()!!.first { it.symbolName == "BTC/USDT" }.price!!
        try {
            StubServer.command("price btcusdt 50000")
            // The shown price only needs to come within 1000 of 50000.
            assertTrue(screens.runUntil(5000) { abs(btcShown() - 50000) < 1000 })
        } finally {
            StubServer.command("price btcusdt $btc")
        }

        StubServer.command("deposit $name USDT 100")
        // The deposit of 100 must raise the cached USDT amount by exactly 100.
        assertTrue(screens.runUntil(5000) { AppCache.getUsdtBalanceAmount() == usdt + 100 })

        // Quotes pushed without their change are shown all the same, in the grid and the top gainers.
        WebSocketClient.getInstance()?.close()
        val top = AppCache.getTopData()!!
        val unrated = top.copy(bitList = top.getBitList()!!.map { it.copy(changeRate = null) },
            changeList = top.changeList!!.map { it.copy(changeRate = null) })
        // As the socket's dispatcher hands a push on: the cache first, then the event.
        AppCache.setTopData(unrated)
        TopDataEvent.post(unrated)
        screens.run(200)
        // Three grid items after the push show that quotes without a change rate are still laid
        // out.
        assertEquals(3, grid()!!.childCount)
    }

    private fun btcShown(): Double {
        val grid = grid()!!
        val item = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_currency_label).text.startsWith("BTC") }
        // Finds the grid item whose label starts with BTC and parses its price; first throws if no
        // such item is laid out.
        return item.findViewById<TextView>(R.id.tv_currency_price).text.toString().toDouble()
    }

    @Test
    fun anExpiredLoginOpensLoginFromAScreensRequest() {
        val login = openHome()
        // Logging out through the API makes the stored token stale on the server, so the next
        // screen's request meets an expired login.
        post("user/logout", "accessToken" to login.accessToken!!)

        screens.tap("iv_user_center")
        assertTrue(screens.runUntil(5000) { screens.current() is LoginActivity })
        // The stored login must also be gone from MMKV.
        assertNull(MMKV.defaultMMKV().decodeParcelable(AppCache.getLoginInfoKey(), LoginApi.Bean::class.java))
    }

    @Test
    fun anUncaughtCrashShowsTheHintAndStartsOverFromTheSplash() {
        openHome()
        val created = mutableListOf<Class<*>>()
        // Records the class of every activity created from here on, to check what the crash
        // starts.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { created += activity.javaClass }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })

        // The installed default handler is called directly with an IllegalStateException, as an
        // uncaught crash on this thread would reach it.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("crash"))
        assertTrue(screens.runUntil(15000) { SplashActivity::class.java in created && screens.current() is HomeActivity })

        // RestartActivity is created first and SplashActivity next, before Home comes back, and
        // the crash hint is shown as a toast.
        assertEquals(listOf(RestartActivity::class.java, SplashActivity::class.java), created.take(2))
        assertEquals(text(R.string.common_crash_hint), ShadowToast.getTextOfLatestToast())
    }
}
