/*
 * Loads one home-data response and spreads it over a banner, an announcement marquee, a one-time
 * notice popup, a three-column quote grid and a two-page tab pager. initView wires the click
 * targets, reads the cached user record to show or hide two grid entries, and sets up each widget
 * while no data exists yet. initData fills the tab labels, sends the first request and subscribes
 * to TopDataEvent. Each successful response, whether from the first load or a pull-to-refresh, is
 * stored in homeData, pushed to the views by refreshHomeViews, and then partly copied into MMKV
 * and AppCache by cacheTopData. The tab strip and the ViewPager keep each other in step through
 * onTabSelected and onPageSelected.
 */
package com.cyvilio.app.ui.fragment

import callback.HttpCallback
import request.HttpRequest2
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import base.BaseListFragment
import pager.TabPagerAdapter
import base.BaseAdapterHost
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.api.UserInfoApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.AboutUsActivity
import com.cyvilio.app.ui.activity.CurrencyChartActivity
import com.cyvilio.app.ui.activity.HomeActivity
import com.cyvilio.app.ui.activity.MineActivity
import com.cyvilio.app.ui.activity.MiningActivity
import com.cyvilio.app.ui.activity.NewsActivity
import com.cyvilio.app.ui.activity.NoticeActivity
import com.cyvilio.app.ui.activity.OnlineCustomActivity
import com.cyvilio.app.ui.activity.RechargeActivity
import com.cyvilio.app.ui.activity.ShareActivity
import com.cyvilio.app.ui.activity.TutorialActivity
import com.cyvilio.app.ui.activity.WalletAddressActivity
import com.cyvilio.app.ui.activity.WhiteBookSelectActivity
import com.cyvilio.app.ui.adapter.HomeBannerAdapter
import com.cyvilio.app.ui.adapter.TabAdapter
import com.cyvilio.app.ui.adapter.CurrencyQuotesAdapter
import com.cyvilio.app.ui.popup.NoticeListPopupView
import com.cyvilio.app.widget.marqueeView.MarqueeView
import com.gyf.immersionbar.ImmersionBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mmkv.MMKV
import com.zhpan.bannerview.BannerViewPager
import event.TopDataEvent
import okhttp3.Call

class HomeFragment : BaseListFragment<HomeActivity>(), TabAdapter.OnTabSelectListener,
    OnRefreshListener, ViewPager.OnPageChangeListener {

    /**
     * Each view is looked up on first access and the instance is kept, so none may be read before
     * the layout exists. Each is null if its id is not in the layout.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.home_refresh_layout) }
    private val banner: BannerViewPager<HomeDataApi.CarouselData>? by lazy { findViewById(R.id.home_banner) }
    private val marqueeView: MarqueeView<HomeDataApi.AnnouncementData>? by lazy { findViewById(R.id.marquee_view) }
    private val quoteList: RecyclerView? by lazy { findViewById(R.id.rv_home_currency_quotes) }
    private val toolbar: Toolbar? by lazy { findViewById(R.id.tb_home_title) }
    private val headerOccupyView: View? by lazy { findViewById(R.id.view_home_header_occupy) }
    private val userCenterIcon: ImageView? by lazy { findViewById(R.id.iv_user_center) }
    private val shareText: TextView? by lazy { findViewById(R.id.tv_grid_share) }
    private val walletText: TextView? by lazy { findViewById(R.id.tv_grid_wallet) }
    private val informationText: TextView? by lazy { findViewById(R.id.tv_grid_information) }
    private val tutorialText: TextView? by lazy { findViewById(R.id.tv_grid_tutorial) }
    private val customerServiceText: TextView? by lazy { findViewById(R.id.tv_grid_customer_service) }
    private val bankText: TextView? by lazy { findViewById(R.id.tv_grid_bank) }
    private val aboutUsText: TextView? by lazy { findViewById(R.id.tv_about_us) }
    private val bookText: TextView? by lazy { findViewById(R.id.tv_book) }
    private val tabList: RecyclerView? by lazy { findViewById(R.id.rv_home_tab) }
    private val homePager: ViewPager? by lazy { findViewById(R.id.vp_home_pager) }
    private val rechargeBanner: ConstraintLayout? by lazy { findViewById(R.id.cl_recharge_banner) }

    /**
     * Looked up at the end of initView rather than lazily. onPageSelected returns early while it
     * is still null.
     */
    private var percentageTitle: TextView? = null

    private var noticePopup: NoticeListPopupView? = null
    /**
     * Set once a non-empty notice list has been shown and never cleared here, so the popup appears
     * at most once per fragment instance.
     */
    private var noticeShown: Boolean = false

    /**
     * Null until the first successful response. Every getter below copes with it being null.
     */
    private var homeData: HomeDataApi.HomeData? = null

    private var pagerAdapter: TabPagerAdapter<BaseListFragment<*>>? = null

    private var tabAdapter: TabAdapter? = null

    private var quoteAdapter: CurrencyQuotesAdapter? = null

    companion object {

        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initView() {
        setOnClickListener(
            userCenterIcon, shareText, walletText, informationText,
            tutorialText, customerServiceText, bankText, aboutUsText,
            bookText, rechargeBanner,
        )
        // decodeParcelable gives null when no user is cached, and then both optional entries stay
        // hidden.
        val userData = MMKV.defaultMMKV().decodeParcelable(AppCache.getUserInfoKey(), UserInfoApi.Bean::class.java)
        // The elvis maps a missing record or a null flag to false, so only an explicit true makes
        // the entry visible.
        val bankIsShown = (userData?.bankShown ?: false) == true
        val aboutUsIsShown = (userData?.aboutUsShown ?: false) == true
        bankText?.visibility = if (bankIsShown) View.VISIBLE else View.GONE
        aboutUsText?.visibility = if (aboutUsIsShown) View.VISIBLE else View.GONE
        refreshLayout?.setEnableOverScrollDrag(false)
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener(this)
        // homeData is still null at this point. The banner is created with an empty list, the
        // marquee gets a null list, and showNoticePopup does nothing; real content arrives in
        // refreshHomeViews.
        initBanner()
        startMarquee()
        showNoticePopup()
        initQuoteList()
        // Page order must match the tab labels added in initData. Position 0 is the change list
        // and position 1 is the volume list, which updateTabData and onPageSelected rely on.
        pagerAdapter = TabPagerAdapter<BaseListFragment<*>>(this).apply {
            addFragment(HomeCurrencyListFragment(), getString(R.string.tab_gain_list_title))
            addFragment(HomeTopListFragment(), getString(R.string.tab_transaction_list_title))
        }
        homePager?.adapter = pagerAdapter
        homePager?.addOnPageChangeListener(this)
        // The !! throws if the fragment is not attached to its activity when initView runs.
        tabAdapter = TabAdapter(attachActivity!!)
        tabList?.adapter = tabAdapter
        // Adjusts the toolbar and the header spacer for the status bar, alongside
        // isStatusBarEnabled returning true.
        ImmersionBar.setTitleBar(attachActivity, toolbar, headerOccupyView)
        percentageTitle = findViewById(R.id.tv_currency_percentage_title)
    }

    override fun initData() {
        tabAdapter?.apply {
            addItem(getString(R.string.tab_gain_list_title))
            addItem(getString(R.string.tab_transaction_list_title))
            listener = this@HomeFragment
        }
        requestHomeData()
        // The event payload is ignored. The latest top data is read back from AppCache, only the
        // page now on screen is updated, and the quote grid is rebuilt.
        TopDataEvent.observe(this) { _ ->
            val topData = AppCache.getTopData()
            // If the pager or its adapter is null, the subject is null, no branch matches, and no
            // page is updated.
            when (val baseListFragment = homePager?.let { pagerAdapter?.getItem(it.currentItem) }) {
                is HomeCurrencyListFragment -> baseListFragment.updateTopData(topData)
                is HomeTopListFragment -> baseListFragment.updateTopData(topData)
            }
            quoteAdapter?.setData(topData?.getBitList()?.filterBits())
        }
    }

    private fun cacheTopData() {
        // When defaultData is null the whole block is skipped, including AppCache.setTopData, so
        // that top data is never cached.
        homeData?.takeIf { it.defaultData != null }?.let { homeData ->

            val spotBit = homeData.defaultData?.spot
            val futureBit = homeData.defaultData?.future
            val swapBit = homeData.defaultData?.swap
            // Each quote whose symbol equals a default symbol is written under that default's key,
            // and one quote can match several defaults. If two quotes share a symbol, the later
            // encode overwrites the earlier one.
            homeData.topData?.getBitList()?.forEach {
                if (spotBit?.symbol == it.symbol) {
                    MMKV.defaultMMKV().encode(AppCache.getDefaultSpotKey(), it)
                }
                if (futureBit?.symbol == it.symbol) {
                    MMKV.defaultMMKV().encode(AppCache.getDefaultFutureKey(), it)
                }
                if (swapBit?.symbol == it.symbol) {
                    MMKV.defaultMMKV().encode(AppCache.getDefaultSwapKey(), it)
                }
            }

            homeData.topData?.also {
                AppCache.setTopData(it)
            }
        }
    }

    private fun showNoticePopup() {
        if (noticeShown == true) return

        // With null or empty notices nothing happens and noticeShown stays false, so a later
        // response can still show the popup.
        homeData?.notices?.isNotEmpty()?.let { hasNotice ->
            if (hasNotice) {
                noticeShown = true
                // The popup is built only when none exists, and it copies the notice list from
                // homeData at the moment it is built.
                noticePopup ?: let {
                    noticePopup = NoticeListPopupView(requireContext()).apply {
                        getNoticeList()?.let { withDataList(it) }
                        itemClickListener = {
                            NoticeActivity.start(requireContext(), it)
                        }
                    }
                }
                // Each time before show, the popup gets the default popupInfo from a fresh
                // XPopup.Builder.
                noticePopup?.popupInfo = XPopup.Builder(activity).popupInfo
                noticePopup?.show()
            }
        }
    }

    private fun requestHomeData() {
        HttpRequest2(this)
            .api(HomeDataApi())
            .request(object : HttpCallback<HttpData<HomeDataApi.HomeData>>(this) {

                // The empty body replaces the base callback's start handling, because super is not
                // called.
                override fun onStart(call: Call?) = Unit

                // Views are refreshed from result.data before cacheTopData runs. A null data field
                // clears the views to empty and skips the caching.
                override fun onSuccess(result: HttpData<HomeDataApi.HomeData>) {
                    homeData = result.data
                    refreshHomeViews()
                    cacheTopData()
                    refreshLayout?.finishRefresh()
                }

                // On failure homeData keeps its previous value, and the refresh spinner is still
                // stopped.
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    refreshLayout?.finishRefresh()
                }
            })
    }

    /**
     * The when compares the clicked view with the lazily cached instances that were passed to
     * setOnClickListener in initView.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view) {
            userCenterIcon -> MineActivity.start(requireContext())
            shareText -> ShareActivity.start(requireContext())
            walletText -> WalletAddressActivity.start(requireContext())
            informationText -> NewsActivity.start(requireContext())
            tutorialText -> TutorialActivity.start(requireContext())
            customerServiceText -> OnlineCustomActivity.start(requireContext())
            bankText -> MiningActivity.start(requireContext())
            aboutUsText -> AboutUsActivity.start(requireContext())
            bookText -> WhiteBookSelectActivity.start(requireContext())
            rechargeBanner -> RechargeActivity.launch(requireContext())
        }
    }

    /**
     * Detaches the pager adapter and both listeners so that the pager and the tab adapter stop
     * calling back into this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        homePager?.adapter = null
        homePager?.removeOnPageChangeListener(this)
        tabAdapter?.listener = null
    }

    /**
     * Sends homeData's top data to both pages whichever one is selected. TopDataEvent takes a
     * different path and reads AppCache instead.
     */
    private fun updateTabData(index: Int = 0) {
        (pagerAdapter?.getItem(0) as HomeCurrencyListFragment).updateTopData(homeData?.topData)
        (pagerAdapter?.getItem(1) as HomeTopListFragment).updateTopData(homeData?.topData)
    }

    /**
     * Returns an empty list instead of null when carousels are missing or empty, so the banner
     * always receives a list.
     */
    private fun getCarouselList(): List<HomeDataApi.CarouselData>? {
        if (homeData?.carousels?.isNotEmpty() == true) {
            return homeData?.carousels
        }
        return ArrayList()
    }

    /**
     * May be null before the first response or when the response carries no announcements.
     */
    private fun getAnnouncements(): List<HomeDataApi.AnnouncementData>? {
        return homeData?.announcements
    }

    /**
     * Copies the notices into a new ArrayList for the popup. The result is null when there are no
     * notices.
     */
    private fun getNoticeList(): ArrayList<HomeDataApi.NoticeData>? {
        return homeData?.notices?.let { it -> ArrayList(it) }
    }

    private fun refreshHomeViews() {
        banner?.refreshData(getCarouselList())
        // This call can actually show the popup, because the call made from initView ran before
        // any data existed.
        showNoticePopup()
        marqueeView?.startWithList(getAnnouncements(), R.anim.anim_right_in, R.anim.anim_left_out)
        // The grid shows only the configured symbols, at most three, as produced by filterBits.
        quoteAdapter?.setData(homeData?.topData?.getBitList()?.filterBits())
        homePager?.let {
            updateTabData(it.currentItem)
        }
    }

    /**
     * A pull-to-refresh only re-requests the data. Both request callbacks end the refresh
     * animation.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestHomeData()
    }

    override fun isStatusBarEnabled(): Boolean = true

    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        // Changing the ViewPager item also fires onPageSelected, so a real tab change updates both
        // pages twice.
        homePager?.currentItem = position
        updateTabData(position)
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Keeps the tab highlight in step with swipes. For example, position 0 shows the quote-change
     * title and any other position shows the volume title.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
        updateTabData(position)
        percentageTitle ?: return
        percentageTitle?.text =
            getText(if (position == 0) R.string.common_quote_change_text else R.string.common_quote_vol_text)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    private fun startMarquee() {
        marqueeView?.startWithList(getAnnouncements(), R.anim.anim_right_in, R.anim.anim_left_out)
    }

    /**
     * A click goes to the chart with type 2 when tradeFlag is 1. Otherwise it opens
     * TransactionsFragment with type 3 when detailFlag is 1, and otherwise the chart with type 1.
     * Because tradeFlag is checked first, an item with both flags goes to the chart.
     */
    private fun initQuoteList() {
        quoteAdapter = CurrencyQuotesAdapter(requireContext()).apply {
            setOnItemClickListener(object : BaseAdapterHost.OnItemClickListener {
                override fun onItemClick(
                    parent: RecyclerView?,
                    itemView: View?,
                    position: Int
                ) {
                    // Reads the item through the quoteAdapter property, which is assigned before
                    // any click can happen.
                    quoteAdapter?.getItem(position)?.also { bitData: HomeDataApi.BitData? ->
                        when {
                            bitData?.tradeFlag == 1 -> CurrencyChartActivity.start(
                                requireContext(),
                                data = bitData,
                                type = 2
                            )

                            bitData?.detailFlag == 1 -> HomeActivity.launch(
                                requireContext(),
                                TransactionsFragment::class.java,
                                data = bitData,
                                type = 3
                            )

                            else -> CurrencyChartActivity.start(
                                requireContext(),
                                data = bitData,
                                type = 1
                            )
                        }
                    }
                }
            })
        }
        quoteList?.apply {
            // Three columns match the three-item cap in filterBits.
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = quoteAdapter
        }
    }

    private fun initBanner() {
        banner?.apply {
            setAdapter(HomeBannerAdapter(requireContext()))
            // Hands the fragment's lifecycle to the banner before create is called with the
            // carousel list.
            setLifecycleRegistry(lifecycle)
            create(getCarouselList())
        }
    }

    // Picks the quote of each configured symbol, keeping at most three for the grid.
    private fun List<HomeDataApi.BitData>?.filterBits(): List<HomeDataApi.BitData> {
        // Output order follows homeData.symbols, not the quote list. For example, symbols A, B, C,
        // D with quotes for D, B and A give A, B, D. A null or empty receiver, or null symbols,
        // gives an empty list, and a repeated symbol adds its quote twice.
        val filterList = ArrayList<HomeDataApi.BitData>()
        homeData?.symbols?.forEach { symbolData ->
            if (this != null && this.isNotEmpty()) {
                this.find { it.symbolCode == symbolData.symbolCode }?.let { filterList.add(it) }
            }
        }
        if (filterList.size > 3) {
            // Example: five matches give a view of the first three, in symbol order.
            return filterList.subList(0, 3)
        }
        return filterList
    }
}
