/*
 * Shows a side drawer, 80% of the screen width, that lists currencies with one row marked as
 * selected. The selection is kept by symbol: setSelectedData, updateDataList and onCreate each
 * mark items whose symbol equals the selected one and clear the rest. Tapping a row dismisses the
 * drawer, makes that row the new selection and passes it to selectListener. updateDataList can
 * refresh the list while the drawer is open, because it pushes the new list straight to the
 * adapter.
 */
package com.cyvilio.app.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseAdapterHost
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.ui.adapter.CurrencyDrawerAdapter
import com.cyvilio.widget.layout.WrapRecyclerView
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.DrawerPopupView
import util.ScreenHelper

class CurrencyDrawerPopupView(context: Context) : DrawerPopupView(context) {

    private var adapter: CurrencyDrawerAdapter? = null

    private var dataList: List<HomeDataApi.BitData> = ArrayList()

    private var title: String = ""

    private var selectedData: HomeDataApi.BitData? = null

    private var selectListener: ((HomeDataApi.BitData)->Unit)? = null

    fun setTitle(title: String): CurrencyDrawerPopupView {
        this.title = title
        return this
    }

    fun setDataList(dataList: List<HomeDataApi.BitData>): CurrencyDrawerPopupView {
        this.dataList = dataList
        return this
    }

    /**
     * Marks only the list set so far. onCreate marks again, so calling this before setDataList
     * still shows the right row once the drawer is created.
     */
    fun setSelectedData(currentData: HomeDataApi.BitData): CurrencyDrawerPopupView {
        this.selectedData = currentData
        if (dataList.isNotEmpty()) {
            for (data in dataList) {
                data.isSelected = data.symbol == currentData.symbol
            }
        }
        return this
    }

    /**
     * Before onCreate the adapter is null, so the list is only stored; onCreate later marks and
     * shows it.
     */
    fun updateDataList(dataList: List<HomeDataApi.BitData>) {
        this.dataList = dataList
        if (selectedData != null && dataList.isNotEmpty()) {
            for (data in dataList) {
                data.isSelected = data.symbol == selectedData?.symbol
            }
        }
        adapter?.setData(dataList)
    }

    fun setSelectListener(selectListener: ((HomeDataApi.BitData)->Unit)?) {
        this.selectListener = selectListener
    }

    fun getSelectListener(): ((HomeDataApi.BitData)->Unit)? {
        return selectListener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_drawer_currency_view
    }

    /**
     * For example, a 1080 px wide screen gives an 864 px drawer.
     */
    override fun getPopupWidth(): Int {
        return (ScreenHelper.screenWidth(context) * 0.8f).toInt()
    }

    override fun onCreate() {
        findViewById<TextView>(R.id.tv_currency_title).text = title
        adapter = CurrencyDrawerAdapter(context).apply {
            setOnItemClickListener(object : BaseAdapterHost.OnItemClickListener {
                override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                    // The selection update and the listener call run in the block given to
                    // dismissWith, not directly on the tap.
                    dismissWith {
                        val adp = this@CurrencyDrawerPopupView.adapter
                        if (adp != null) {
                            val selectData = adp.getItem(position)
                            selectedData = selectData
                            adp.data?.forEach {
                                it.isSelected = (it.symbol == selectData.symbol)
                            }
                            // Passes the same list back through the adapter's data setter once the
                            // flags have changed.
                            adp.data = adp.data
                            selectListener?.invoke(selectData)
                        }
                    }
                }
            })
        }
        findViewById<WrapRecyclerView?>(R.id.rv_currency_list)?.adapter = adapter

        // With no selected data the comparison is against null, so any row with a non-null symbol
        // ends up unmarked.
        if (dataList.isNotEmpty()) {
            for (data in dataList) {
                data.isSelected = data.symbol == selectedData?.symbol
            }
        }
        adapter?.setData(dataList)

    }
}
