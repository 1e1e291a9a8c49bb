/*
 * A bottom sheet that lists futures delivery-time options. Its title bar has a bold left label,
 * and its right view closes the sheet without a callback. Tapping an option dismisses the sheet
 * and then passes the option and its position to itemSelectListener. Unlike the currency sheet,
 * the list is nullable, so onCreate does not fail if withDataList was never called.
 */
package com.cyvilio.app.ui.popup

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyvilio.app.http.api.FutureBeforePlaceApi
import com.cyvilio.app.ui.adapter.FuturesDeliveryTimeAdapter
import com.cyvilio.widget.layout.SettingBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.BottomPopupView
import base.BaseAdapterHost

internal class SelectDeliveryTimeBottomPopupView(context: Context) :
  BottomPopupView(context), BaseAdapterHost.OnItemClickListener {

  /**
   * This stays null until withDataList is called, and onCreate hands the value to the adapter as
   * it is.
   */
  private var dataList: List<FutureBeforePlaceApi.FuturesType>? = null

  private var adapter: FuturesDeliveryTimeAdapter? = null

  var itemSelectListener: ((FutureBeforePlaceApi.FuturesType, Int) -> Unit?)? = null

  override fun getImplLayoutId() = R.layout.popup_bottom_select_delivery_time

  fun withDataList(dataList: List<FutureBeforePlaceApi.FuturesType>): SelectDeliveryTimeBottomPopupView {
    this.dataList = dataList
    return this
  }

  override fun onCreate() {
    adapter = FuturesDeliveryTimeAdapter(context)
    .also { adapter = it }
      .apply {
        setOnItemClickListener(this@SelectDeliveryTimeBottomPopupView)
      }

    findViewById<SettingBar>(R.id.bar_delivery_time_title)?.apply {
      leftView.typeface = Typeface.DEFAULT_BOLD
      // Closing through this view never calls itemSelectListener.
      rightView.setOnClickListener { _ ->
        dismissWith { }
      }
    }

    findViewById<RecyclerView>(R.id.rv_delivery_time_list)?.apply {
      adapter = this@SelectDeliveryTimeBottomPopupView.adapter
    }

    adapter?.setData(dataList)
  }

  /**
   * Positions with no item are ignored, and the sheet stays open.
   */
  override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
    adapter?.getItem(position)?.let { item ->
      dismissWith { itemSelectListener?.invoke(item, position) }
    }
  }
}
