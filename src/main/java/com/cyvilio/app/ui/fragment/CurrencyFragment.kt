/*
 * Shows a chart for one selected currency, with a left drawer for picking another and a title-bar
 * shortcut to order management. initView must run first, because it sets the lateinit chart child
 * that refreshChart, setBitData and onResume all use. A selection comes from the MMKV-cached
 * default future, from setBitData, or from the drawer, and each path stores it in selectedBitData
 * before refreshChart pushes it to the title and chart. The currency list is read from AppCache
 * with FILTER_TYPE_THIRD, and every TopDataEvent reloads it into the drawer.
 */
package com.cyvilio.app.ui.fragment

import androidx.fragment.app.FragmentTransaction
import base.BaseActivity
import base.BaseListFragment
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.OrderManageActivity
import com.cyvilio.app.ui.popup.CurrencyDrawerPopupView
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.tencent.mmkv.MMKV
import event.TopDataEvent

class CurrencyFragment : BaseListFragment<BaseActivity>() {


    lateinit var currencyChartFragment:CurrencyChartFragment
    private var drawerPopup: com.cyvilio.app.ui.popup.CurrencyDrawerPopupView? = null
    private var currencies: List<HomeDataApi.BitData> = ArrayList()
    private var selectedBitData: HomeDataApi.BitData? = null
    private var transaction: FragmentTransaction?=null


    companion object {
        fun newInstance(): CurrencyFragment {
            return CurrencyFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_currency
    }

    override fun initView() {

        transaction = childFragmentManager.beginTransaction()
        transaction?.let{

            // Reusing the child already registered under this tag keeps a restored fragment from
            // getting a second chart; only a new chart is seeded with the cached selection.
            currencyChartFragment = childFragmentManager.findFragmentByTag("tag_fragment_currency_chart")?.let{
                it as CurrencyChartFragment
            }?:run{
                 val cached=MMKV.defaultMMKV().decodeParcelable(AppCache.getDefaultFutureKey(),
                    HomeDataApi.BitData::class.java)
                selectedBitData=cached
                CurrencyChartFragment.newInstance(cached,3)
            }

            // A reused child is already added, and adding a fragment twice makes FragmentManager
            // throw, so the add is skipped in that case.
            if(currencyChartFragment .isAdded.not()) {
                it.add(R.id.fragment_container_view,currencyChartFragment, "tag_fragment_currency_chart")
            }

            it.commit()
        }
    }

    override fun initData() {
        refreshChart()
        TopDataEvent.observe(this) { topData ->
            onTopDataUpdated(topData)
        }
    }

    /**
     * The popup is built once and kept, so a later open only re-marks the current selection; its
     * list changes only through onTopDataUpdated.
     */
    private fun showDrawer() {
        val popup = drawerPopup?.also {
            selectedBitData?.let { data -> it.setSelectedData(data) }
        } ?: CurrencyDrawerPopupView(requireContext()).apply {
            setTitle(getString(R.string.tr_options))
            selectedBitData?.let { setSelectedData(it) }
            setDataList(currencies)
            setSelectListener {
                selectedBitData = it
                refreshChart()
            }
            drawerPopup = this
        }

        XPopup.Builder(getActivity())
            .popupPosition(PopupPosition.Left)
            .dismissOnTouchOutside(true)
            .hasShadowBg(true)
            .asCustom(popup)
            .show()
    }

    /**
     * The event payload is ignored, and the list is re-read from AppCache each time. A drawer not
     * yet built picks up the new list when it is first created.
     */
    private fun onTopDataUpdated(topData: HomeDataApi.TopData?) {
        currencies = AppCache.getFilteredBitDataList(AppCache.FILTER_TYPE_THIRD)
        drawerPopup?.updateDataList(currencies)
    }

    override fun isLazyLoad(): Boolean = true



    /**
     * This touches the lateinit chart, so it is safe to call only after initView has run.
     */
    fun setBitData(bitData: HomeDataApi.BitData){
        selectedBitData = bitData
        refreshChart()

    }

    /**
     * With no selection, the title and chart stay as they are.
     */
    private fun refreshChart() {
        val data = selectedBitData ?: return
        setTitle(data.symbolName)
        currencyChartFragment.setBitData(data)
    }

     /**
      * The title and the left button both open the drawer, and the right one opens order management.
      */
     override fun onTitleClick(titleBar: TitleBar?){
         showDrawer()
    }


    override fun onRightClick(titleBar: TitleBar?) {
        OrderManageActivity.start(requireContext())
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        showDrawer()
    }

    /**
     * This fills the selection from the cache only while none exists, so a choice made in the
     * drawer or through setBitData survives resume.
     */
    override fun onResume(){
        super.onResume()
        if (selectedBitData == null) {
            selectedBitData = MMKV.defaultMMKV().decodeParcelable(
                AppCache.getDefaultFutureKey(),
                com.cyvilio.app.http.api.HomeDataApi.BitData::class.java
            )
            refreshChart()
        }
        if (currencies.isEmpty()) {
            currencies = AppCache.getFilteredBitDataList(AppCache.FILTER_TYPE_THIRD)
        }
    }
}
