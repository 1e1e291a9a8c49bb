/*
 * Opens each information screen the way Home or Mine would and compares what it shows with the
 * same data fetched straight from the server through post. Each test starts the activity, reads
 * the expected value from the server's JSON, then polls the main looper until the view matches.
 * The white-paper test also compares the downloaded file byte for byte with the bundled Korean PDF
 * and checks that the bundled English PDF differs from it.
 */
package com.cyvilio.app.info

import android.content.Intent
import android.os.Looper
import android.text.Html
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvilio.app.AppTestCase
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.*
import com.cyvilio.app.widget.ExpandableTextView
import com.github.barteksc.pdfviewer.PDFView
import com.google.gson.JsonObject
import com.kes.exe.mooex.R
import com.tencent.mmkv.MMKV
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The information screens Home and Mine open: tutorials, news, a notice, about us, the white paper. */
class InfoScreensTest : AppTestCase() {

    /**
     * Fetches the same JSON the screen under test loads, so the expected values come from the
     * server rather than being written into the test.
     */
    private fun server(path: String): JsonObject = post(path)

    /**
     * Reads from whichever activity is current, so it has to be called after the screen has
     * opened.
     */
    private fun shown(id: Int) = screens.current()!!.findViewById<TextView>(id).text.toString()

    /** Clicks on the app's buttons are throttled: a person taps again later. */
    private fun tapLater(idOrText: String) {
        // Pending work is drained first, then the paused clock moves past the throttle window so
        // the tap is not dropped as a repeat.
        screens.run(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        screens.tap(idOrText)
    }

    @Test
    fun aTutorialOpensItsPageInTheBrowser() {
        TutorialActivity.start(app)
        // Index 1 needs the list to hold at least two tutorials; the row is found by its title
        // text.
        val second = server("helper/doGetList").getAsJsonArray("data")[1].asJsonObject
        assertTrue(screens.runUntil(5000) { screens.find(second["title"].asString) != null })
        screens.tap(second["title"].asString)
        assertTrue(screens.runUntil(5000) { screens.current() is BrowserActivity })
        val page = screens.current()!!.findViewById<WebView>(R.id.wv_browser_view)
        // lastLoadedUrl is Robolectric's record of the last URL loaded into this WebView.
        assertEquals(second["url"].asString, shadowOf(page).lastLoadedUrl)
    }

    /** The lines a text takes are not measured here: the row's expanded state is what changes. */
    @Test
    fun newsTextOpensAndClosesOnTap() {
        // Home opens it with this intent.
        screens.start(Intent(app, NewsActivity::class.java))
        val first = server("brief/index").getAsJsonArray("data")[0].asJsonObject
        val title = first["title"].asString
        val list = screens.current()!!.findViewById<RecyclerView>(R.id.rv_news_list)
        assertTrue(screens.runUntil(5000) { list.childCount > 0 })
        // A lambda rather than a value: the first row's view is looked up again at each check,
        // since the list can rebind its rows.
        val content = { list.getChildAt(0).findViewById<ExpandableTextView>(R.id.tv_news_content) }
        assertFalse(content().isExpanded())
        // The title toggles its content; the second tap below has to collapse it again.
        screens.tap(title)
        assertTrue(screens.runUntil(2000) { content().isExpanded() })
        // When expanded, the row shows the server's full content text.
        assertEquals(first["content"].asString, content().text.toString())
        screens.tap(title)
        assertTrue(screens.runUntil(2000) { !content().isExpanded() })
    }

    @Test
    fun aNoticeShowsItsTitleAndText() {
        val notice = server("home/index").getAsJsonObject("data").getAsJsonArray("notices")[0].asJsonObject
        // The notice is handed over as NoticeData rather than loaded, so one short looper run is
        // enough for it to be shown.
        NoticeActivity.start(app, HomeDataApi.NoticeData(notice["title"].asString, notice["content"].asString))
        screens.run(100)
        assertEquals(notice["title"].asString, shown(R.id.tv_notice_title))
        assertEquals(notice["content"].asString, shown(R.id.tv_notice_content))
    }

    @Test
    fun aboutUsShowsTheServersText() {
        AboutUsActivity.start(app)
        // Html.fromHtml turns the server's HTML into the plain text that the TextView ends up
        // showing.
        val about = Html.fromHtml(server("index/company")["data"].asString).toString()
        assertTrue(screens.runUntil(5000) { shown(R.id.tv_content) == about })
    }

    @Test
    fun theWhitePaperInTheChosenLanguageIsDownloadedAndShown() {
        screens.start(Intent(app, WhiteBookSelectActivity::class.java))
        // The Korean paper is chosen by the bar's id; tapLater lets the click throttle window pass
        // first.
        tapLater("bar_book_ko")
        assertTrue(screens.runUntil(5000) { screens.current() is PDFActivity })
        val viewer = screens.current()!!.findViewById<PDFView>(R.id.pdf_view)
        assertTrue(screens.runUntil(5000) { viewer.pageCount > 0 })
        // The saved PDF's path is read from MMKV under the default-book key.
        val file = File(MMKV.defaultMMKV().decodeString(AppCache.getDefaultBookPdfKey())!!)
        val served = javaClass.getResourceAsStream("/server/uploads/whitePaper_ko.pdf")!!.use { it.readBytes() }
        assertArrayEquals(served, file.readBytes())
        // The two bundled papers must differ, otherwise the byte comparison above could not tell
        // which language was downloaded.
        assertFalse(served.contentEquals(javaClass.getResourceAsStream("/server/uploads/whitePaper_en.pdf")!!.use { it.readBytes() }))
    }
}
