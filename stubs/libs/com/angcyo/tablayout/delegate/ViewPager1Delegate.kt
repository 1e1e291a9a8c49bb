// Stand-in for DslTabLayout's ViewPager1Delegate (com.angcyo.tablayout.delegate): a tapped tab moves
// the pager, and a page the pager settles on selects its tab.
package com.angcyo.tablayout.delegate

import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.ViewPagerDelegate

class ViewPager1Delegate(val viewPager: ViewPager, val dslTabLayout: DslTabLayout?) :
    ViewPager.SimpleOnPageChangeListener(), ViewPagerDelegate {

    init {
        viewPager.addOnPageChangeListener(this)
        dslTabLayout?.setupViewPager(this)
    }

    override fun onSetCurrentItem(fromIndex: Int, toIndex: Int, reselect: Boolean, fromUser: Boolean) {
        if (fromUser && viewPager.currentItem != toIndex) viewPager.currentItem = toIndex
    }

    override fun onPageSelected(position: Int) {
        if (dslTabLayout?.currentItemIndex != position) dslTabLayout?.setCurrentItem(position)
    }

    companion object {
        fun install(viewPager: ViewPager, dslTabLayout: DslTabLayout?) = ViewPager1Delegate(viewPager, dslTabLayout)
    }
}
