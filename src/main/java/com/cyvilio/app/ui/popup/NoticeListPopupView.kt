/*
 * A centred popup that lists notices. withDataList must run before the popup is created, because
 * onCreate reads the lateinit dataList. Tapping a notice passes it to itemClickListener and leaves
 * the popup open. Only the confirm button closes it.
 */
package com.cyvilio.app.ui.popup

import android.content.Context
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.ui.adapter.NoticeListAdapter
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.CenterPopupView
import base.BaseAdapterHost
import action.ClickBindable

internal class NoticeListPopupView(context : Context)
  : CenterPopupView(context) , BaseAdapterHost.OnItemClickListener , ClickBindable {

  lateinit var dataList: ArrayList<HomeDataApi.NoticeData>
  private var adapter: NoticeListAdapter? = null
  var itemClickListener: ((HomeDataApi.NoticeData) -> Unit?)? = null

  override fun getImplLayoutId() = R.layout.popup_center_notice_list

  /**
   * The default empty list lets callers show the popup without notices and still satisfy the
   * lateinit read in onCreate.
   */
  fun withDataList(dataList : ArrayList<HomeDataApi.NoticeData> = ArrayList()) : NoticeListPopupView {
    this.dataList = dataList
    return this
  }

  override fun onCreate() {
    setOnClickListener(R.id.btn_confirm)
    // Both the also block and the outer assignment store the same adapter instance.
    adapter = NoticeListAdapter(context).also { adapter = it }.apply {
      setOnItemClickListener(this@NoticeListPopupView)
    }
    findViewById<RecyclerView>(R.id.rv_notice_list)?.apply {
      //设置分割线
      val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
      // If the drawable cannot be resolved, the decoration keeps its own default divider.
      ResourcesCompat.getDrawable(resources, R.drawable.common_divider_line, null)?.let {
        decoration.setDrawable(it)
      }
      addItemDecoration(decoration)
      // The qualified this is needed because, inside apply, a bare adapter refers to the
      // RecyclerView's own property.
      adapter = this@NoticeListPopupView.adapter
    }
    adapter?.setData(dataList)
  }

  /**
   * Positions with no item are ignored, and the popup stays open.
   */
  override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
    adapter?.getItem(position)?.let {
      itemClickListener?.invoke(it)
    }
  }

  override fun onClick(view: View) {
    super.onClick(view)
    when(view.id){
      R.id.btn_confirm -> dismissWith { }
    }
  }

}
