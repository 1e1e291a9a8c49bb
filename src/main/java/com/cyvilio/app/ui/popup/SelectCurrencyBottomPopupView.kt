/*
 * A bottom sheet that lists currency balances for the user to pick one. onCreate reads the
 * lateinit dataList, so withDataList must be called before the sheet is shown. Tapping a row
 * dismisses the sheet and then reports the chosen bean together with its position. setDataList can
 * replace the rows while the sheet exists.
 */
package com.cyvilio.app.ui.popup

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyvilio.app.http.api.UserBalanceApi
import com.cyvilio.app.ui.adapter.CurrencyBalanceAdapter
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.BottomPopupView
import base.BaseAdapterHost

internal class SelectCurrencyBottomPopupView(context: Context) :
  BottomPopupView(context), BaseAdapterHost.OnItemClickListener {

  private lateinit var dataList: List<UserBalanceApi.Bean>
  private var adapter: CurrencyBalanceAdapter? = null

  var itemSelectListener: ((UserBalanceApi.Bean, Int) -> Unit?)? = null

  override fun getImplLayoutId() = R.layout.popup_bottom_select_currency

  fun withDataList(dataList: List<UserBalanceApi.Bean>): SelectCurrencyBottomPopupView {
    this.dataList = dataList
    return this
  }

  override fun onCreate() {
    adapter = CurrencyBalanceAdapter(context)
    .also { adapter = it }
      .apply {
        setOnItemClickListener(this@SelectCurrencyBottomPopupView)
      }

    findViewById<RecyclerView>(R.id.rv_currency_list)?.apply {
      adapter = this@SelectCurrencyBottomPopupView.adapter
    }

    adapter?.setData(dataList)
  }

  /**
   * Before onCreate the adapter is still null, so the list is only stored, and onCreate shows it
   * later.
   */
  fun setDataList(dataList: List<UserBalanceApi.Bean>) {
    this.dataList = dataList
    adapter?.setData(this.dataList)
  }

  /**
   * The listener runs inside dismissWith, so it fires after the sheet has closed.
   */
  override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
    adapter?.getItem(position)?.let { item ->
      dismissWith {
        itemSelectListener?.invoke(item, position)
      }
    }
  }

}
