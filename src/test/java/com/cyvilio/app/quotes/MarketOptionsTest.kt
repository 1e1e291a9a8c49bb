/*
 * Tests Home's Quotes and Trade tabs against the server: the three market lists and their live
 * prices, a K-line chart's periods, indicators and touch handling, and the options page's delivery
 * times, amount checks, pair drawer, live bars, a full order from countdown to settlement, and
 * paging of the order list. Most tests call openHome first, which signs in and waits for the
 * socket's top data to reach AppCache, because the lists and the options page read from that
 * cache. options then switches to the Trade tab and waits for CurrencyTradingFragment to have its
 * pair and show its name. Every wait polls the Robolectric looper with a time limit instead of
 * sleeping for a fixed time.
 */
package com.cyvilio.app.quotes

import android.content.Intent
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import chart.ChartView
import com.cyvilio.app.AppTestCase
import com.cyvilio.app.bean.KChartBean
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.CurrencyChartActivity
import com.cyvilio.app.ui.activity.HomeActivity
import com.cyvilio.app.ui.activity.OrderManageActivity
import com.cyvilio.app.ui.adapter.CurrencyListAdapter
import com.cyvilio.app.ui.fragment.CurrencyChartFragment
import com.cyvilio.app.ui.fragment.CurrencyTradingFragment
import com.cyvilio.app.ui.fragment.QuotesFragment
import com.cyvilio.app.ui.fragment.SpotTradeFragment
import com.cyvilio.app.ui.fragment.TopListFragment
import com.cyvilio.app.ui.fragment.TransactionsFragment
import com.cyvilio.app.ui.popup.ConfirmOrderProgressPopupView
import com.cyvilio.widget.layout.SettingBar
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import event.KlineEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import pager.TabPagerAdapter
import server.StubServer
import kotlin.math.abs

/** The market lists, the K-line chart, and the options trade with its countdown and order list. */
class MarketOptionsTest : AppTestCase() {

    /**
     * Set by openHome; a test that never calls it must not read it.
     */
    private lateinit var home: HomeActivity

    /**
     * Labels come from the app's resources, so taps by text follow the current locale.
     */
    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    private fun openHome() {
        signIn()
        HomeActivity.start(RuntimeEnvironment.getApplication())
        // Both conditions are needed: the market lists are built from AppCache's top data, so Home
        // being current is not enough.
        assertTrue(screens.runUntil(10000) { screens.current() is HomeActivity && AppCache.getTopData() != null })
        home = screens.current() as HomeActivity
    }

    /**
     * These are the rows the RecyclerView has laid out, not every item in its adapter.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /** A row's pair as shown, its lines joined ("BTC/USDT"). */
    private fun label(row: View) = row.findViewById<TextView>(R.id.tv_currency_label).text.toString().replace(Regex("\\s"), "")

    /**
     * Taps Trade and returns the options page once it is resumed, has its bitData and shows a
     * name; single() fails if the tab holds more or fewer than one such fragment.
     */
    private fun options(): CurrencyTradingFragment {
        screens.tap(text(R.string.home_nav_transactions))
        val trade = home.supportFragmentManager.fragments.filterIsInstance<TransactionsFragment>().single()
        val page = trade.childFragmentManager.fragments.filterIsInstance<CurrencyTradingFragment>().single()
        assertTrue(screens.runUntil(10000) { page.isResumed && page.bitData != null && shown(page, R.id.tv_currency_name).isNotEmpty() })
        return page
    }

    /**
     * Looks the id up inside the page's own view.
     */
    private fun shown(page: CurrencyTradingFragment, id: Int) = page.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun eachMarketPageListsItsPairsFollowsThePricesAndATapOpensTheChartOrTheOptionsPage() {
        openHome()
        screens.tap(text(R.string.home_nav_quotes))
        val quotes = home.supportFragmentManager.fragments.filterIsInstance<QuotesFragment>().single()
        val pager = quotes.requireView().findViewById<ViewPager>(R.id.view_pager)
        // One flag reader per pager page, in page order: a pair belongs on page i when flags[i]
        // gives 1 for it.
        val flags = listOf<(HomeDataApi.BitData) -> Int?>({ it.getC2cFlag() }, { it.getForexFlag() }, { it.getCommodityFlag() })
        val lists = flags.indices.map { page ->
            pager.currentItem = page
            val top = (pager.adapter as TabPagerAdapter<*>).getItem(page) as TopListFragment
            val list = top.requireView().findViewById<RecyclerView>(R.id.rv_currency_list)
            // The expected pairs are the cached change list filtered by this page's flag and
            // compared by base coin, the part before '/'.
            val wanted = AppCache.getTopData()!!.changeList!!.filter { flags[page](it) == 1 }.map { it.symbolName!!.substringBefore("/") }
            val adapter = list.adapter as CurrencyListAdapter
            assertTrue(screens.runUntil(5000) { rows(list).isNotEmpty() })
            // Both sides are sorted because the list is ordered by change, not by name; the
            // adapter is read instead of the rows, so items that are not laid out also count.
            assertEquals(wanted.sorted(), (0 until adapter.itemCount).map { adapter.getItem(it)!!.symbolName!!.substringBefore("/") }.sorted())
            list
        }

        // The shown page follows the socket's top pushes.
        pager.currentItem = 0
        // The first row on the first page, which is the top gainer.
        val first = rows(lists[0]).first()
        val name = label(first)
        // The row's label is in the same BASE/QUOTE form as symbolName, so it finds the pair's
        // code in the cache.
        val code = AppCache.getTopData()!!.changeList!!.first { it.symbolName == name }.symbolCode!!
        // A rise keeps the top gainer first (the list is by change); the server moves prices a little at each step.
        val now = first.findViewById<TextView>(R.id.tv_currency_price).text.toString().toDouble()
        // The command answers with the price it set after '= '; the row has to reach that value,
        // not the requested one.
        val price = StubServer.command("price $code ${now * 1.05}").substringAfter("= ").toDouble()
        // Within 1 % of the set price: for a set price of 105, shown values from 103.95 to 106.05
        // pass.
        assertTrue(screens.runUntil(8000) {
            rows(lists[0]).any { label(it) == name && abs(it.findViewById<TextView>(R.id.tv_currency_price).text.toString().toDouble() / price - 1) < 0.01 }
        })

        // A forex pair opens its chart; an options pair opens the options page with that pair.
        pager.currentItem = 1
        // Lets the pager show page 1 and lay out its list before its first row is read.
        screens.run(200)
        val forex = rows(lists[1]).first()
        val forexName = label(forex)
        forex.performClick()
        assertTrue(screens.runUntil(5000) { screens.current() is CurrencyChartActivity })
        // The chart screen shows the pair's base coin at the start of one of its texts.
        assertTrue(screens.texts().any { it.startsWith(forexName.substringBefore("/")) })
        screens.back()
        // === compares identity: Back must return to the same Home instance.
        assertTrue(screens.runUntil(3000) { screens.current() === home })
        pager.currentItem = 0
        screens.run(200)
        // The last laid-out row on the first page is the one opened.
        val pair = label(rows(lists[0]).last())
        rows(lists[0]).last().performClick()
        val page = options()
        // The options page must carry the pair that was tapped, compared by base coin.
        assertEquals(pair.substringBefore("/"), page.bitData!!.symbolName!!.substringBefore("/"))
    }

    @Test
    fun theChartLoadsThePeriodsChosenSetsTheIndicatorsAndBuyOpensTheTradePage() {
        openHome()
        // findBitDataBySymbol reads the cached top data that openHome waited for.
        val btc = AppCache.findBitDataBySymbol("btcusdt")
        CurrencyChartActivity.start(home, btc, 1)
        assertTrue(screens.runUntil(5000) { screens.current() is CurrencyChartActivity })
        val chart = (screens.current() as CurrencyChartActivity).supportFragmentManager.fragments
            .filterIsInstance<CurrencyChartFragment>().single()
        // The spacing in seconds between the last two bars' ids, or 0 with fewer than two bars;
        // ids 1800 and 2700 give 900, a 15-minute period.
        fun gap() = chart.klineDataList.let { if (it.size < 2) 0L else it[it.size - 1].id - it[it.size - 2].id }
        // 15-minute bars are what the chart loads first.
        assertTrue(screens.runUntil(5000) { gap() == 15 * 60L })
        val tabs = chart.requireView().findViewById<ViewGroup>(R.id.tab_layout)
        // The second tab switches to hourly bars.
        tabs.getChildAt(1).performClick()
        assertTrue(screens.runUntil(5000) { gap() == 60 * 60L })
        // The last tab opens a menu of more periods; the short run lets it show before 5 minutes
        // is picked.
        tabs.getChildAt(tabs.childCount - 1).performClick()
        screens.run(200)
        screens.tap("tv_chart_5minute")
        assertTrue(screens.runUntil(5000) { gap() == 5 * 60L })
        // The title of the more tab then shows the period that was picked.
        assertEquals(text(R.string.time_five_min), (screens.find("tv_tab_more_title") as TextView).text.toString())

        screens.tap("iv_chart_settings")
        screens.run(200)
        // The settings button stays selected while its panel is open.
        assertTrue(chart.requireView().findViewById<View>(R.id.iv_chart_settings).isSelected)
        screens.tap("tv_sub_chart_macd")
        val kline = chart.requireView().findViewById<ChartView>(R.id.kline_view)
        // subStatus is private, so it is read through reflection; 4002 is the value the test
        // expects after MACD is picked.
        val sub = ChartView::class.java.getDeclaredField("subStatus").apply { isAccessible = true }
        assertEquals(4002, sub.getInt(kline))
        // A pinch that a parent takes over leaves no span behind: a one-finger drag after it scrolls.
        fun touch(action: Int, vararg xs: Float) = MotionEvent.obtain(0, 0, action, xs.size,
            Array(xs.size) { MotionEvent.PointerProperties().apply { id = it } },
            Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 100f } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
        // One finger goes down, then a second finger at x 200 starts a pinch.
        kline.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f))
        kline.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 200f))
        // A cancel, as sent when a parent takes the gesture over, ends the pinch while both
        // pointers are still listed.
        kline.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 100f, 200f))
        // A new one-finger drag of 50 px; nothing is asserted, so it passes if the events are
        // handled without an exception.
        kline.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f))
        kline.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150f))

        // Buy goes back to Home and must leave the swap page resumed on the Trade tab.
        screens.tap("btn_buy")
        assertTrue(screens.runUntil(5000) { screens.current() is HomeActivity })
        val trade = home.supportFragmentManager.fragments.filterIsInstance<TransactionsFragment>().single()
        assertTrue(screens.runUntil(5000) { trade.childFragmentManager.fragments.any { it is SpotTradeFragment && it.isResumed } })
    }

    @Test
    fun anOptionsOrderBelowTheMinimumIsRefusedAndTheDrawerChangesThePair() {
        openHome()
        val page = options()
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_delivery_time_list)
        // The page lists four delivery times.
        assertTrue(screens.runUntil(5000) { list.childCount == 4 })
        // The second delivery time, from the popup under the title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)) // the click throttle's interval
        // Tapping the delivery-time title opens a popup with its own copy of the list.
        page.requireView().findViewById<View>(R.id.tv_delivery_time).performClick()
        screens.run(100)
        val offered = screens.find("rv_delivery_time_list") as RecyclerView
        // Identity check: the list found must be the popup's, not the page list found earlier.
        assertTrue(offered !== list)
        offered.getChildAt(1).performClick()
        screens.run(100)
        // The choice made in the popup shows up as the selected row in the page list.
        assertTrue(screens.runUntil(2000) { list.getChildAt(1).findViewById<View>(R.id.tv_delivery_time).isSelected })
        // A lone decimal point, as typing a decimal amount starts, is no amount yet.
        screens.type("et_order_amount", ".")
        // Each confirm click first waits out the throttle, or it would be ignored as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)) // the click throttle's interval
        page.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        // A lone '.' gets the 'finish input' toast rather than being read as a number.
        assertEquals(text(R.string.common_finish_input), ShadowToast.getTextOfLatestToast())
        screens.type("et_order_amount", "20")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)) // the click throttle's interval
        page.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        screens.run(100)
        // 20 is refused with the amount hint formatted with 50.
        assertEquals(String.format(text(R.string.confirm_order_amount_hint_text), 50), ShadowToast.getTextOfLatestToast())
        // After a refusal the button stays enabled, so the amount can be corrected and sent again.
        assertTrue(page.requireView().findViewById<View>(R.id.btn_confirm).isEnabled)

        val before = page.bitData!!.symbolName
        // The currency bar's left view opens the pair drawer.
        page.requireView().findViewById<SettingBar>(R.id.bar_currency_type).leftView!!.performClick()
        screens.run(300)
        val drawer = screens.find("rv_currency_list") as RecyclerView
        // Picks the first drawer row whose base coin does not start the current pair's name.
        val other = rows(drawer).map { label(it) }.indexOfFirst { !before!!.startsWith(it.substringBefore("/")) }
        rows(drawer)[other].performClick()
        // Both the fragment's pair and the name it shows must change to the new pair.
        assertTrue(screens.runUntil(5000) { page.bitData!!.symbolName != before && shown(page, R.id.tv_currency_name) == page.bitData!!.symbolName })
    }

    @Test
    fun liveBarsKeepMergingIntoTheOptionsChart() {
        openHome()
        val page = options()
        // Waits for the server's first bars before any are pushed.
        assertTrue(screens.runUntil(5000) { page.klineData.isNotEmpty() })
        // The bar still forming, a new bar, the new bar again, then one more.
        val last = page.klineData.last().id
        // Ids step by 60, so with a last id of 6000 the pushes carry 6000, 6060, 6060 and 6120,
        // and the last bar must end at 6120.
        for (id in listOf(last, last + 60, last + 60, last + 120)) KlineEvent.post(KChartBean(close = 1.0, id = id))
        // There is no looper run before this check, so the merge has to happen within post.
        assertEquals(last + 120, page.klineData.last().id)
    }

    @Test
    fun anOptionsOrderCountsDownSettlesAtTheLaterPriceAndIsListedInTheOrders() {
        // Animations off: under Robolectric the popup's animated progress indicator moves the paused
        // clock on by its whole run at each tick, so the countdown would end at once.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // Animations are already off here, so openHome and the countdown run on the looper's clock
        // alone.
        openHome()
        val page = options()
        // Waits for a positive USDT balance, so the deduction below can be measured against it.
        assertTrue(screens.runUntil(5000) { AppCache.getBalanceAmount("USDT") > 0 })
        val balance = AppCache.getBalanceAmount("USDT")
        screens.type("et_order_amount", "20")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)) // the click throttle's interval
        page.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        screens.run(100)
        assertTrue(screens.runUntil(5000) { screens.find("tv_progress_text") != null })
        var popup: View = screens.find("tv_progress_text")!!
        // Climbs from the text view to the popup view itself; later lookups are made inside it.
        while (popup !is ConfirmOrderProgressPopupView) popup = popup.parent as View
        // The countdown starts at 30.
        assertEquals("30", (screens.find("tv_progress_text") as TextView).text.toString())
        // The popup's amount bar shows the 20 placed, with its coin.
        assertEquals("20 USDT", (screens.find("bar_buy_amount") as SettingBar).getRightText().toString())
        // The 20 placed comes off the balance straight away.
        assertTrue(screens.runUntil(5000) { AppCache.getBalanceAmount("USDT") == balance - 20 })

        val settled = popup.findViewById<TextView>(R.id.tv_final_income_price)
        // Up to 40 s of looper time for the countdown to end and the settle price to show as a
        // number followed by ' USDT'.
        assertTrue(screens.runUntil(40000) { settled.isShown && settled.text.matches(Regex("[0-9.]+ USDT")) })

        // The popup's own confirm button, found inside the popup, not the page's btn_confirm.
        popup.findViewById<View>(R.id.btn_confirm).performClick()
        screens.run(500)
        // The currency bar's right view opens the order list.
        page.requireView().findViewById<SettingBar>(R.id.bar_currency_type).rightView!!.performClick()
        assertTrue(screens.runUntil(5000) { screens.current() is OrderManageActivity })
        val orders = screens.current()!!.findViewById<RecyclerView>(R.id.rv_order_list)
        // The single order placed above is the one listed.
        assertTrue(screens.runUntil(5000) { orders.childCount == 1 })
        val row = orders.getChildAt(0)
        assertEquals(page.bitData!!.symbolName, row.findViewById<TextView>(R.id.tv_currency_name).text.toString())
        // The listed price is the settle price's number, the part before the space.
        assertEquals(settled.text.toString().substringBefore(" "), row.findViewById<TextView>(R.id.tv_order_price).text.toString())
        // A win pays back the amount with the rate less the fee (10 % and 1 % here), a loss nothing.
        val result = row.findViewById<TextView>(R.id.tv_profit_and_loss).text.toString().toDouble()
        // With 20 placed, 20 x 10 % = 2 less a fee of 20 x 1 % = 0.2 gives 1.8; a loss is the
        // whole -20.
        assertTrue(result == 1.8 || result == -20.0)
        // The balance ends at the start plus the result: a win pays back 21.8 on top of the 20
        // already taken, a loss pays back nothing.
        assertTrue(screens.runUntil(5000) { Math.abs(AppCache.getBalanceAmount("USDT") - (balance + result)) < 1e-6 })
    }

    @Test
    fun anOrdersPageThatFailsIsAskedForAgain() {
        val token = signIn().accessToken
        // Eleven orders are placed straight on the server, one more than the page of ten loaded
        // first, so a second page exists.
        repeat(11) { call(token, "futures/place", "symbolCode" to "btcusdt", "type" to "buy", "futuresType" to 3, "amount" to 100) }
        screens.start(Intent(app, OrderManageActivity::class.java))
        val orders = screens.current()!!.findViewById<RecyclerView>(R.id.rv_order_list)
        // The first page holds ten orders.
        assertTrue(screens.runUntil(5000) { orders.adapter!!.itemCount == 10 })
        // The shared helper gets the orders path, the refresh layout, the total of 11 and a lambda
        // that counts the items.
        pullAgainAfterAFailedPage("futures/orders", screens.find("refresh_layout") as SmartRefreshLayout, 11) {
            orders.adapter!!.itemCount
        }
    }
}
