// Stand-in for DslTabLayout's pager hook (com.angcyo.tablayout): told of each tab selection.
package com.angcyo.tablayout

interface ViewPagerDelegate {
    fun onSetCurrentItem(fromIndex: Int, toIndex: Int, reselect: Boolean, fromUser: Boolean)
}
