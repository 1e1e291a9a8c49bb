/*
 * A drop-down popup with four chart-period tabs. A tap on a tab marks only that tab as selected
 * and dismisses the popup. After the popup has closed, the matching KlinePeriod is passed to
 * dataTypeListener. The tab views are looked up lazily, once the layout has been inflated, and
 * onCreate binds their clicks. The listener is read only at dismissal, so it can be set at any
 * point before a tab is tapped.
 */
package com.cyvilio.app.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import app.trade.model.KlinePeriod
import com.kes.exe.mooex.R
import com.lxj.xpopup.impl.PartShadowPopupView
import action.ClickBindable

internal class MoreChartPopupView(context: Context)
    : PartShadowPopupView(context), ClickBindable {

  /**
   * Each lookup runs once, on first access, which happens in onCreate after the layout from
   * getImplLayoutId exists.
   */
  private val minuteTab: TextView? by lazy { findViewById(R.id.tv_chart_minute) }
  private val oneMinuteTab: TextView? by lazy { findViewById(R.id.tv_chart_1minute) }
  private val fiveMinuteTab: TextView? by lazy { findViewById(R.id.tv_chart_5minute) }
  private val halfHourTab: TextView? by lazy { findViewById(R.id.tv_chart_30minute) }

  var dataTypeListener : ((KlinePeriod) -> Unit?)? = null

  override fun getImplLayoutId(): Int {
    return R.layout.popup_more_chart_view
  }

  override fun onCreate() {
    setOnClickListener(minuteTab, oneMinuteTab, fiveMinuteTab, halfHourTab)
  }


  fun withDataTypeListener(listener : (KlinePeriod) -> Unit): MoreChartPopupView {
    dataTypeListener = listener
    return this
  }


  /**
   * Each !! holds because a non-null view equal to a tab proves that the tab is non-null. A view
   * other than the four tabs falls through with no effect.
   */
  override fun onClick(view: View) {
    super.onClick(view)
    when {
      view == minuteTab -> {
        updateSelectedTab(minuteTab!!)
        dismissWith { dataTypeListener?.invoke(KlinePeriod.DATA_TYPE_TIME_SHARING) }
      }
      view == oneMinuteTab -> {
        updateSelectedTab(oneMinuteTab!!)
        dismissWith { dataTypeListener?.invoke(KlinePeriod.DATA_TYPE_ONE_MINUTE) }
      }
      view == fiveMinuteTab -> {
        updateSelectedTab(fiveMinuteTab!!)
        dismissWith { dataTypeListener?.invoke(KlinePeriod.DATA_TYPE_FIVE_MINUTE) }
      }
      view == halfHourTab -> {
        updateSelectedTab(halfHourTab!!)
        dismissWith { dataTypeListener?.invoke(KlinePeriod.DATA_TYPE_HALF_HOUR) }
      }
    }
  }

  // Only the given tab stays selected
  private fun updateSelectedTab(view: View) {
    minuteTab?.isSelected = view == minuteTab
    oneMinuteTab?.isSelected = view == oneMinuteTab
    fiveMinuteTab?.isSelected = view == fiveMinuteTab
    halfHourTab?.isSelected = view == halfHourTab
  }

}
