/*
 * Drives the Trade tab's swap page against the server and checks what it shows after each user
 * action: the order book, limit and market orders at a leverage, open orders, positions with their
 * margin, leverage and close popups, the histories and the tab's deep links. openSwapPage signs
 * in, lets a test seed orders or positions through api before Home opens, then selects the swap
 * tab and waits until both sides of the book and an available amount are shown. Views are read
 * through helpers scoped to the page's view, while popups are found with screens.find. tapPage and
 * throttled move the paused main-looper clock past the 1.5 s click throttle, so repeated clicks
 * are not ignored. row finds an order or position row by its pair text inside whichever entrust
 * list is showing.
 */
package com.cyvilio.app.swap

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cyvilio.app.AppTestCase
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.other.ClickThrottle
import com.cyvilio.app.ui.activity.HomeActivity
import com.cyvilio.app.ui.activity.SpotPositionListActivity
import com.cyvilio.app.ui.activity.SwapPositionOrderActivity
import com.cyvilio.app.ui.adapter.DepthAdapter
import com.cyvilio.app.ui.fragment.CurrencyTradingFragment
import com.cyvilio.app.ui.fragment.ExchangeFragment
import com.cyvilio.app.ui.fragment.FuturesTradeFragment
import com.cyvilio.app.ui.fragment.SpotTradeFragment
import com.cyvilio.app.ui.fragment.TransactionsFragment
import com.cyvilio.widget.layout.SettingBar
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import event.StateCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.math.abs

/**
 * The Trade tab's swap page (SpotTradeFragment): the order book, orders at a leverage, the open
 * orders, positions with their margin, leverage and close popups, the swap and spot histories, the
 * spot orders, and the tab's pages and deep links.
 */
class SwapTradeTest : AppTestCase() {

    /**
     * Set by openSwapPage; the history paging test sets token alone and uses none of the others.
     */
    private lateinit var home: HomeActivity
    private lateinit var trade: TransactionsFragment
    private lateinit var page: SpotTradeFragment
    private lateinit var token: String

    /** Signs in, runs [setUp], opens Home, its Trade tab and the swap page there; waits for the book and balance. */
    private fun openSwapPage(setUp: () -> Unit = {}) {
        // The token is kept so that api calls act as the same user.
        token = signIn().accessToken!!
        // Seeding runs before Home opens, so the page's first load already includes it.
        setUp()
        HomeActivity.start(RuntimeEnvironment.getApplication())
        assertTrue(screens.runUntil(10000) { screens.current() is HomeActivity })
        home = screens.current() as HomeActivity
        screens.tap(text(R.string.home_nav_transactions))
        trade = home.supportFragmentManager.fragments.filterIsInstance<TransactionsFragment>().single()
        // The swap page is chosen by its tab index constant rather than by its title.
        trade.requireView().findViewById<ViewGroup>(R.id.tab_layout).getChildAt(TransactionsFragment.TAB_SPOT).performClick()
        page = trade.childFragmentManager.fragments.filterIsInstance<SpotTradeFragment>().single()
        // Ready means resumed, both book lists filled, and an available amount that does not start
        // with 0.0000.
        assertTrue(screens.runUntil(10000) {
            page.isResumed && book(R.id.rv_height_currency).isNotEmpty() && book(R.id.rv_low_currency).isNotEmpty() &&
                !bar(R.id.tv_usable_amount).startsWith("0.0000")
        })
        repeat(2) { ClickThrottle.isClickWithinTime(0) } // clicks of an earlier test in this JVM don't count
    }

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Generic so the caller picks the view type; the result is cast to that type when it is used.
     */
    private fun <V : View> view(id: Int): V = page.requireView().findViewById(id)

    private fun shown(id: Int) = view<TextView>(id).text.toString()

    /**
     * A SettingBar shows its value as the right-hand text.
     */
    private fun bar(id: Int) = view<SettingBar>(id).getRightText().toString()

    /** Clicks a view of the page; single-click handlers first get the 1.5 s they ignore repeats for. */
    private fun tapPage(id: Int) {
        throttled()
        view<View>(id).performClick()
        screens.run(100)
    }

    /** Lets the 1.5 s pass in which single-click handlers ignore another click. */
    private fun throttled() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))

    private fun typePage(id: Int, value: String) {
        // The text is set directly instead of typed, then a short looper run lets posted updates
        // show.
        view<TextView>(id).text = value
        screens.run(20)
    }

    /** Touches the shade around the popup shown, which closes it (Back on Home would leave the app). */
    private fun tapOutside() {
        val content = home.findViewById<ViewGroup>(android.R.id.content)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The content view's last child is taken as the popup's shade; a down and an up at (1,
            // 1) touch it away from the popup itself.
            content.getChildAt(content.childCount - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        screens.run(50)
    }

    /** A shown popup's bar or text (popups stand over the activity, so they are found first). */
    private fun popupText(id: String) = screens.find(id).let { (it as? SettingBar)?.getRightText() ?: (it as TextView).text }.toString()

    /**
     * Data class equality covers price, y and colour, which the sorted-list comparisons in
     * assertBookInOrder rely on.
     */
    private data class Level(val price: Double, val y: Int, val color: Int)

    /** The order book's rows in one list, as shown: price, height on the screen and colour. */
    private fun book(list: Int): List<Level> = view<RecyclerView>(list).let { rows ->
        (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_currency_price) }
            .map { Level(it.text.toString().toDouble(), y(it), it.currentTextColor) }
    }

    /**
     * getLocationInWindow fills [x, y]; the y is used to order the rows as they appear on screen.
     */
    private fun y(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]

    /**
     * Depth-first, with each view before its descendants.
     */
    private fun View.tree(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).tree() } } ?: emptySequence())

    /** The row for this pair in the order list shown under the page (open orders, positions or spot orders). */
    private fun row(pair: String): View = page.requireView().tree().single { it.id == R.id.rv_entrust_list && it.isShown }
        .let { list -> (list as ViewGroup).tree().first { it.parent === list && it.tree().any { v -> v is TextView && v.text.toString() == pair } } }

    /**
     * Reads the id inside the pair's row, so each row's own field is read.
     */
    private fun rowText(pair: String, id: Int) = row(pair).findViewById<TextView>(id).text.toString()

    private fun tapInRow(pair: String, id: Int) {
        // The row is looked up again on every call; the 300 ms run lets the popup or the list
        // refresh show.
        row(pair).findViewById<View>(id).performClick()
        screens.run(300)
    }

    /** Calls the server as the signed-in user, for what no screen of the app sets up. */
    private fun api(path: String, vararg fields: Pair<String, Any>) = call(token, path, *fields)

    /**
     * A market swap order placed straight on the server for setup; direction and offset pick buy
     * or sell and open or close.
     */
    private fun marketSwap(pair: String, direction: String, offset: String, amount: Double) =
        api("swap/place", "symbolCode" to pair, "direction" to direction, "offset" to offset, "priceType" to "market", "amount" to amount)

    @Test
    fun aLimitLongAtTheChosenLeverageIsConfirmedAndRestsAmongTheOpenOrders() {
        openSwapPage()
        // The page opens on ETH/USDT.
        assertEquals("ETH/USDT", shown(R.id.tv_mining_name))
        // Each reduce lowers the leverage by one from the default 125, so three taps give 122x.
        tapPage(R.id.tv_lever)
        repeat(3) { screens.tap("btn_reduce") }
        screens.tap("btn_commit")
        assertTrue(screens.runUntil(3000) { shown(R.id.tv_lever) == "122x" })

        // A limit 10 % below the shown price, rounded to a whole number: a shown price of 2000
        // gives 1800, so the order rests among the open orders.
        val limit = Math.round(shown(R.id.et_newest_price).toDouble() * 0.9).toString()
        // A lone decimal point, as typing a decimal starts, is no number yet: no order is offered.
        typePage(R.id.et_newest_price, ".")
        typePage(R.id.et_spot_count, ".")
        tapPage(R.id.btn_spot)
        // No confirm popup appeared, so no open-price bar can be found.
        assertNull(screens.find("bar_open_price"))

        typePage(R.id.et_newest_price, limit)
        typePage(R.id.et_spot_count, "0.5")
        tapPage(R.id.btn_spot)
        // The popup's title shows side, leverage and pair.
        assertEquals("Buy·122X ETH/USDT", popupText("tv_name"))
        assertEquals(limit, popupText("bar_open_price"))
        // The confirm button is throttled like other clicks, so the window is passed first.
        throttled()
        screens.tap("btn_confirm")

        // The title's count follows the number of open orders.
        assertTrue(screens.runUntil(3000) { shown(R.id.tv_entrust_list_title) == text(R.string.open_orders) + "(1)" })
        assertEquals(text(R.string.buy_long), rowText("ETH/USDT", R.id.tv_trade_type))
        assertEquals(limit, rowText("ETH/USDT", R.id.tv_withdraw_price))
        assertEquals("0.5", rowText("ETH/USDT", R.id.tv_quantity))
    }

    @Test
    fun anOpenOrderIsCancelled() {
        openSwapPage {
            // A limit sell order is seeded before the page loads.
            api("swap/place", "symbolCode" to "ethusdt", "direction" to "sell", "offset" to "open",
                "priceType" to "limit", "amount" to 1, "price" to 9000)
        }
        assertTrue(screens.runUntil(3000) { shown(R.id.tv_entrust_list_title) == text(R.string.open_orders) + "(1)" })
        // The seeded sell is labelled with buy_short.
        assertEquals(text(R.string.buy_short), rowText("ETH/USDT", R.id.tv_trade_type))
        tapInRow("ETH/USDT", R.id.btn_cancel)
        assertTrue(screens.runUntil(8000) { shown(R.id.tv_entrust_list_title) == text(R.string.open_orders) + "(0)" })
        // With no open orders left, no cancel button is on screen.
        assertNull(screens.find("btn_cancel"))
    }

    @Test
    fun aMarketShortOpensAPositionWhoseMarginAndLeverageChangeAndWhichCloses() {
        openSwapPage()
        // The second tab of the page's own tab layout switches the order button to the short side.
        view<ViewGroup>(R.id.tab_layout).getChildAt(1).performClick()
        assertEquals(text(R.string.buy_short), shown(R.id.btn_spot))
        // Switches the price type to market.
        tapPage(R.id.tv_price_type)
        // Selling at the market, the available row shows the coin, also when the balances come again.
        StateCenter.post(true)
        // At market the available row is given in ETH, even after the balances are posted again.
        assertTrue(bar(R.id.tv_max_amount).endsWith(" ETH"))
        typePage(R.id.et_spot_count, "1")
        tapPage(R.id.btn_spot)
        assertEquals("Sell·125X ETH/USDT", popupText("tv_name"))
        throttled()
        screens.tap("btn_confirm")
        // The market order fills, and the positions count goes to 1.
        assertTrue(screens.runUntil(3000) { shown(R.id.tv_position_list_title) == text(R.string.positions) + "(1)" })
        // Tapping the title shows the positions list under the page.
        tapPage(R.id.tv_position_list_title)
        assertEquals(text(R.string.size) + "(ETH)", rowText("ETH/USDT", R.id.tv_position_count_title))
        // The margin before the change, kept to check the added 20 below.
        val margin = rowText("ETH/USDT", R.id.tv_earnest_money).toDouble()

        tapInRow("ETH/USDT", R.id.tv_earnest_money_title)
        // A lone decimal point, as typing a decimal amount starts, is no amount yet.
        screens.type("et_withdraw_amount", ".")
        screens.tap("btn_commit")
        // A lone '.' is refused with the 'finish input' toast and the popup stays open.
        assertEquals(text(R.string.common_finish_input), ShadowToast.getTextOfLatestToast())
        screens.type("et_withdraw_amount", "20")
        throttled()
        screens.tap("btn_commit")
        // Compared within 1e-6 of the old margin plus 20, which absorbs the rounding of parsed
        // doubles.
        assertTrue(screens.runUntil(3000) { abs(rowText("ETH/USDT", R.id.tv_earnest_money).toDouble() - margin - 20) < 1e-6 })

        tapInRow("ETH/USDT", R.id.btn_adjust_lever)
        // 125x lowered by 25 steps gives 100x, which the row shows as Sell·100X.
        repeat(25) { screens.tap("btn_reduce") }
        screens.tap("btn_commit")
        assertTrue(screens.runUntil(3000) { rowText("ETH/USDT", R.id.tv_trade_type) == text(R.string.sell) + "·100X" })

        tapInRow("ETH/USDT", R.id.btn_close_position)
        screens.type("et_position_count", ".")
        screens.tap("btn_commit")
        // The close popup refuses a lone '.' in the same way.
        assertEquals(text(R.string.common_finish_input), ShadowToast.getTextOfLatestToast())
        // Market price with 100 % selected closes the whole position.
        screens.tap("tv_price_type")
        screens.tap("tv_option_percent_100")
        throttled()
        screens.tap("btn_commit")
        // Closing all of it leaves no position.
        assertTrue(screens.runUntil(3000) { shown(R.id.tv_position_list_title) == text(R.string.positions) + "(0)" })
    }

    @Test
    fun theSwapHistoryListsTheFinishedOrders() {
        openSwapPage {
            // A 1 ETH long is opened and then closed, so the history holds two finished orders.
            marketSwap("ethusdt", "buy", "open", 1.0)
            marketSwap("ethusdt", "buy", "close", 1.0)
        }
        tapPage(R.id.tv_history_entrust)
        assertTrue(screens.runUntil(3000) { screens.current() is SwapPositionOrderActivity })
        val history = screens.current()!!.findViewById<RecyclerView>(R.id.rv_position_list)
        assertTrue(screens.runUntil(3000) { history.childCount == 2 })
        // The newest entry comes first, so the close is listed before the open.
        assertEquals(listOf("Close long", "Open long"),
            (0..1).map { history.getChildAt(it).findViewById<TextView>(R.id.tv_position_direction).text.toString() })
    }

    @Test
    fun aHistoryPageThatFailsIsAskedForAgain() {
        token = signIn().accessToken!!
        // Six open and close pairs give 12 swap history entries, more than the first page of ten.
        repeat(6) {
            marketSwap("ethusdt", "buy", "open", 0.1)
            marketSwap("ethusdt", "buy", "close", 0.1)
        }
        // Eleven spot market buys for the spot history, again more than one page.
        repeat(11) { api("spot/place", "symbolCode" to "ethusdt", "type" to "buyMarket", "amount" to 0.01) }
        // Each history screen is checked in turn with its own path and total.
        for ((screen, path, total) in listOf(
            Triple(SwapPositionOrderActivity::class.java, "swap/historyOrders", 12),
            Triple(SpotPositionListActivity::class.java, "spot/historyOrders", 11)
        )) {
            screens.start(Intent(app, screen))
            val history = screens.current()!!.findViewById<RecyclerView>(R.id.rv_position_list)
            // The first page holds ten entries.
            assertTrue(screens.runUntil(5000) { history.adapter!!.itemCount == 10 })
            pullAgainAfterAFailedPage(path, screens.find("refresh_layout") as SmartRefreshLayout, total) {
                history.adapter!!.itemCount
            }
        }
    }

    @Test
    fun aSpotOrderIsCancelledAndTheSpotHistoryListsItWithTheFilledOne() {
        openSwapPage {
            // The limit buy at 1000 stays among the spot orders, while the market buy fills.
            api("spot/place", "symbolCode" to "ethusdt", "type" to "buyLimit", "amount" to 0.5, "price" to 1000)
            api("spot/place", "symbolCode" to "ethusdt", "type" to "buyMarket", "amount" to 0.1)
        }
        // Tapping the title switches the list under the page to the spot orders.
        tapPage(R.id.tv_spot_entrust_list_title)
        assertTrue(screens.runUntil(3000) { shown(R.id.tv_spot_entrust_list_title) == text(R.string.spot_orders) + "(1)" })
        // The resting order shows its limit price of 1000.
        assertEquals("1000", rowText("ETH/USDT", R.id.tv_withdraw_price))
        tapInRow("ETH/USDT", R.id.btn_cancel)
        assertTrue(screens.runUntil(3000) { shown(R.id.tv_spot_entrust_list_title) == text(R.string.spot_orders) + "(0)" })

        tapPage(R.id.tv_history_entrust)
        assertTrue(screens.runUntil(3000) { screens.current() is SpotPositionListActivity })
        val history = screens.current()!!.findViewById<RecyclerView>(R.id.rv_position_list)
        assertTrue(screens.runUntil(3000) { history.childCount == 2 })
        // Sorted, so the check does not depend on the order of the history.
        assertEquals(listOf("Cancelled", "Filled"),
            (0..1).map { history.getChildAt(it).findViewById<TextView>(R.id.tv_position_status).text.toString() }.sorted())
        // Spot quantities are given in the base coin.
        assertTrue(history.getChildAt(0).findViewById<TextView>(R.id.tv_position_quantity_title).text.endsWith("(ETH)"))
    }

    @Test
    fun theTradeTabShowsEachPageAndALinkOpensThePageOfItsTypeWithItsPair() {
        openSwapPage()
        val pager = trade.requireView().findViewById<ViewPager>(R.id.view_pager)
        val tabs = trade.requireView().findViewById<ViewGroup>(R.id.tab_layout)
        // Each tab in turn must leave exactly one resumed child fragment, of the kind listed at
        // its index.
        listOf(CurrencyTradingFragment::class, SpotTradeFragment::class, FuturesTradeFragment::class, ExchangeFragment::class)
            .forEachIndexed { index, kind ->
                tabs.getChildAt(index).performClick()
                screens.run(300)
                assertTrue(kind.isInstance(trade.childFragmentManager.fragments.single { it.isResumed }))
            }

        // Home's index tab is shown first, so the link has to bring the Trade tab back.
        screens.tap(text(R.string.home_nav_index))
        val btc = AppCache.findBitDataBySymbol("btcusdt")
        // A link with type 1 has to open the swap page with BTC/USDT.
        HomeActivity.launch(home, TransactionsFragment::class.java, btc, 1)
        // Bids above 10000 confirm that the book shown is for the new pair.
        assertTrue(screens.runUntil(5000) {
            shown(R.id.tv_mining_name) == "BTC/USDT" && book(R.id.rv_low_currency).let { it.isNotEmpty() && it.minOf { l -> l.price } > 10000 }
        })
        // The Trade tab is page 2 of Home's pager.
        assertEquals(2, home.findViewById<ViewPager>(R.id.vp_home_pager).currentItem)
        assertEquals(TransactionsFragment.TAB_SPOT, pager.currentItem)
        // Type 3 opens the options tab and type 2 the futures tab.
        for ((type, tab) in listOf(3 to TransactionsFragment.TAB_OPTIONS, 2 to TransactionsFragment.TAB_FUTURES)) {
            HomeActivity.launch(home, TransactionsFragment::class.java, btc, type)
            screens.run(300)
            assertEquals(tab, pager.currentItem)
        }
    }

    /** Asks above the price in red, from the highest down to the lowest next to it; bids below, the highest first. */
    private fun assertBookInOrder() {
        val asks = book(R.id.rv_height_currency)
        val bids = book(R.id.rv_low_currency)
        // The y of the current price divides the two sides.
        val price = y(view(R.id.tv_current_price))
        assertTrue(asks.all { it.y < price } && bids.all { it.y > price })
        // Sorting by falling price must match sorting by y from top to bottom, so prices fall down
        // the screen.
        assertEquals(asks.sortedByDescending { it.price }, asks.sortedBy { it.y })
        assertEquals(bids.sortedByDescending { it.price }, bids.sortedBy { it.y })
        // The lowest ask is above the highest bid.
        assertTrue(asks.minOf { it.price } > bids.maxOf { it.price })
        val context = RuntimeEnvironment.getApplication()
        assertTrue(asks.all { it.color == ContextCompat.getColor(context, R.color.common_red_color_ff4757) })
        assertTrue(bids.all { it.color == ContextCompat.getColor(context, R.color.common_theme_color) })
    }

    /**
     * A first row whose curIndex is above 0 is taken as a sign that a push has reached that side.
     */
    private fun pushed(list: Int) = (view<RecyclerView>(list).adapter as DepthAdapter).getItem(0).curIndex > 0

    @Test
    fun theOrderBookFromTheSnapshotAndThePushesShowsBothSidesInOrderForThePairChosen() {
        openSwapPage()
        assertBookInOrder()
        // The order is checked again after the pushes have merged into the book.
        assertTrue(screens.runUntil(5000) { pushed(R.id.rv_height_currency) && pushed(R.id.rv_low_currency) })
        assertBookInOrder()

        // Tapping the name opens a pair picker, where BTC/USDT is tapped by its text.
        tapPage(R.id.tv_mining_name)
        screens.tap("BTC/USDT")
        // Both sides above 10000 show that the book has switched to the new pair.
        assertTrue(screens.runUntil(5000) {
            shown(R.id.tv_mining_name) == "BTC/USDT" && book(R.id.rv_low_currency).minOf { it.price } > 10000 &&
                book(R.id.rv_height_currency).minOf { it.price } > 10000
        })
        assertBookInOrder()
    }

    @Test
    fun theClosePopupEstimatesTheProfitOfALongAndOfAShortAtThePriceAndShareChosen() {
        openSwapPage {
            marketSwap("ethusdt", "buy", "open", 1.0)
            marketSwap("btcusdt", "sell", "open", 0.1)
        }
        tapPage(R.id.tv_position_list_title)
        assertTrue(screens.runUntil(3000) { shown(R.id.tv_position_list_title) == text(R.string.positions) + "(2)" })
        // The close price is set 10 above each open price: the 1 ETH long, half closed, gives 0.5
        // x 10 = 5.000, and the 0.1 BTC short, fully closed, gives 0.1 x -10 = -1.000.
        for ((pair, share, expected) in listOf(Triple("ETH/USDT", "tv_option_percent_50", "5.000 USDT"),
                Triple("BTC/USDT", "tv_option_percent_100", "-1.000 USDT"))) {
            val open = rowText(pair, R.id.tv_open_price).toBigDecimal()
            tapInRow(pair, R.id.btn_close_position)
            screens.type("et_position_amount", (open + 10.toBigDecimal()).toPlainString())
            screens.tap(share)
            // The pair is the assertion's message, so a failure names the case.
            assertEquals(pair, expected, popupText("bar_profit_and_loss"))
            // Closes this popup before the next pair's popup opens.
            tapOutside()
        }
    }

    @Test
    fun theMarginPopupAddsNoMoreThanTheBalanceAndReducesNoMoreThanTheServerAllows() {
        openSwapPage {
            marketSwap("ethusdt", "buy", "open", 1.0)
            // 50 of margin is added on the server, so the reducible amount checked below is at
            // most 50.
            api("swap/positionMargin", "symbolCode" to "ethusdt", "type" to 1, "amount" to 50)
        }
        tapPage(R.id.tv_position_list_title)
        assertTrue(screens.runUntil(3000) { shown(R.id.tv_position_list_title) == text(R.string.positions) + "(1)" })
        val margin = rowText("ETH/USDT", R.id.tv_earnest_money).toDouble()
        tapInRow("ETH/USDT", R.id.tv_earnest_money_title)
        // When adding, the popup's available figure is the usable balance.
        val balance = popupText("tv_available_margin").toDouble()
        // First adding, limited by the balance, then reducing, limited by what the popup shows as
        // reducible.
        for ((reduce, limit) in listOf(false to balance, true to 0.0)) {
            if (reduce) {
                screens.tap("tv_reduce_earnest_money")
                // After the switch, the reducible amount arrives from the server.
                assertTrue(screens.runUntil(3000) { popupText("tv_available_margin").toDouble() > 0 })
            }
            val most = if (reduce) popupText("tv_available_margin").toDouble() else limit
            // Adding can be no more than 10000, and reducing no more than the 50 added.
            assertTrue(most <= if (reduce) 50.0 else 10000.0)
            // One more than the limit has to be refused with the withdraw_balance toast while the
            // popup stays open.
            screens.type("et_withdraw_amount", (most + 1).toString())
            screens.tap("btn_commit")
            assertEquals(text(R.string.withdraw_balance), ShadowToast.getTextOfLatestToast())
            assertNotNull(screens.find("et_withdraw_amount"))
        }
        // A reduce of 10 is accepted and lowers the row's margin by 10.
        screens.type("et_withdraw_amount", "10")
        screens.tap("btn_commit")
        assertTrue(screens.runUntil(3000) { abs(rowText("ETH/USDT", R.id.tv_earnest_money).toDouble() - (margin - 10)) < 1e-6 })
    }

    @Test
    fun aLimitOrderCostsItsMarginAtTheLeverageAndAMarketOrderShowsItsValue() {
        openSwapPage()
        typePage(R.id.et_newest_price, "2000")
        val slider = view<View>(R.id.seekBar)
        // Ten right-key steps move the slider to 50 %.
        repeat(10) { slider.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        screens.run(50)
        // 50% of 10000 USDT at 125x buys 312.5 at 2000; their margin is 312.5 x 2000 / 125
        assertEquals("312.5000", shown(R.id.et_spot_count))
        assertEquals("5000.000 USDT", bar(R.id.tv_margin))
        tapPage(R.id.btn_spot)
        // The popup shows the same 5000 margin as its cost, with one decimal and no space before
        // USDT.
        assertEquals("5000.0USDT", popupText("bar_order_cost"))
        // Closes the confirm popup without placing the order.
        tapOutside()

        // Switches to market, where the count is valued at the last price.
        tapPage(R.id.tv_price_type)
        typePage(R.id.et_spot_count, "2")
        // The cached last price for ETH, the reference for the estimate shown.
        val last = AppCache.findBitDataBySymbol("ethusdt")!!.price!!
        // Takes the number between '≈ ' and ' USDT' in the estimate.
        val value = shown(R.id.tv_about_price).substringAfter("\u2248 ").substringBefore(" USDT").toDouble()
        // Within 1 % of the last price of twice that price: at 2000, values from 3980 to 4020
        // pass.
        assertTrue("$value for 2 at $last", abs(value - 2 * last) < last * 0.01)
        tapPage(R.id.btn_spot)
        // A market order shows the market-price label in place of an open price and has no cost
        // bar.
        assertEquals(text(R.string.good_market_price), popupText("bar_open_price"))
        assertNull(screens.find("bar_order_cost"))
    }
}
