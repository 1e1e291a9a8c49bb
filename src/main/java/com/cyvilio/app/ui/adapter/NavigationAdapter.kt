/*
 * Shows a grid of navigation entries, each with an icon and a title, and tracks which single entry
 * is selected. The adapter registers itself as its own item-click listener. A click on a different
 * entry moves the selection, but only if no OnItemSelectListener is set or the listener returns
 * true. After any change of selection, every row is redrawn so that each row's selected state
 * matches selectedPosition.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseAdapterHost
import com.kes.exe.mooex.R
import base.BaseListAdapter

class NavigationAdapter(context: Context) : BaseListAdapter<NavigationAdapter.NavigationItem>(context),
    BaseAdapterHost.OnItemClickListener {

    /**
     * Returning false rejects the selection, and the highlighted entry stays where it was.
     */
    interface OnItemSelectListener {
        /**
         * 当某个Item被选中时回调
         *
         * @param position      当前选中Item的下标
         */
        fun onItemSelected(position: Int): Boolean
    }

    private var listener: OnItemSelectListener? = null

    fun setListener(listener: OnItemSelectListener?) {
        this.listener = listener
    }

    /**
     * Starts at 0, so the first entry is highlighted before any click or setSelectedPosition call.
     */
    private var selectedPosition: Int = 0

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * Sets the selection from code without asking the listener.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    /**
     * Lets clicks reach onItemClick below.
     */
    init {
        setOnItemClickListener(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationViewHolder {
        return NavigationViewHolder()
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val selectListener: OnItemSelectListener?
        if (selectedPosition == position) {
            return
        }
        selectListener = listener
        // With no listener set, every click on another entry is accepted straight away.
        if (selectListener == null) {
            selectedPosition = position
            notifyDataSetChanged()
            return
        }
        if (selectListener!!.onItemSelected(position)) {
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    /**
     * Lays the entries out as a vertical grid, with the number of columns given by getSpanCount().
     */
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
            return GridLayoutManager(context, getSpanCount(), GridLayoutManager.VERTICAL, false)
    }
     inner class NavigationViewHolder : BaseViewHolder(R.layout.item_home_navigation) {
        val iconView: ImageView? by lazy {
            findViewById(R.id.iv_home_navigation_icon)
        }

        val titleView: TextView? by lazy {
            findViewById(R.id.tv_home_navigation_title)
        }
        override fun bind(position: Int) {
            val item = getItem(position)
            iconView?.setImageDrawable(item.icon)
            titleView?.text = item.title
            // The same selected flag is applied to the icon and the title, so state-based
            // drawables or colours on both views change together.
            iconView?.isSelected = selectedPosition == position
            titleView?.isSelected = selectedPosition == position
        }
    }
    /**
     * Holds one entry's title and icon, either of which may be null.
     */
    class NavigationItem(val title: String?, val icon: Drawable?)
}
