// Stand-in for DslTabLayout (com.angcyo.tablayout), which no registry serves: a horizontal row whose
// children are the tabs. A tap selects a tab, the config's onSelectIndexChange hears every change,
// the indicator is drawn under the selected tab, and a ViewPager delegate keeps a pager in step.
package com.angcyo.tablayout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class DslTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val tabLayoutConfig = DslTabLayoutConfig(this)
    val tabIndicator = DslTabIndicator(this)
    var currentItemIndex = -1
        private set
    private var viewPagerDelegate: ViewPagerDelegate? = null

    init {
        orientation = HORIZONTAL
        setWillNotDraw(false)
    }

    fun configTabLayoutConfig(config: DslTabLayoutConfig.() -> Unit = {}) {
        tabLayoutConfig.config()
    }

    fun setupViewPager(delegate: ViewPagerDelegate) {
        viewPagerDelegate = delegate
    }

    /** Selects the tab at [index]; [notify] tells onSelectIndexChange, [fromUser] marks a tap. */
    fun setCurrentItem(index: Int, notify: Boolean = true, fromUser: Boolean = false) {
        if (index !in 0 until childCount) return
        val fromIndex = currentItemIndex
        val reselect = fromIndex == index
        currentItemIndex = index
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        invalidate()
        if (notify) tabLayoutConfig.onSelectIndexChange(fromIndex, listOf(index), reselect, fromUser)
        viewPagerDelegate?.onSetCurrentItem(fromIndex, index, reselect, fromUser)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { setCurrentItem(indexOfChild(it), fromUser = true) }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The first tab is selected once the tabs are laid out, unless code chose one before.
        if (currentItemIndex < 0 && childCount > 0) setCurrentItem(0)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (currentItemIndex in 0 until childCount) tabIndicator.draw(canvas, getChildAt(currentItemIndex))
    }
}
