/*
 * Shows a horizontal row of text tabs and keeps one of them highlighted by index. Taps reach
 * onItemClick through the adapter's own item-click listener, and every change of selectedPosition
 * rebinds all rows.
 */
package com.cyvilio.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseAdapterHost
import base.BaseListAdapter
import com.kes.exe.mooex.R

/**
 * A row of text tabs. A tap asks the listener; the tab is highlighted when it agrees (or when there
 * is no listener). setSelectedPosition moves the highlight without asking.
 */
class TabAdapter(activity: Activity) : BaseListAdapter<String>(activity), BaseAdapterHost.OnItemClickListener {

    interface OnTabSelectListener {
        fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean
    }

    var listener: OnTabSelectListener? = null

    /**
     * Index of the highlighted tab, 0 at start. It is not checked against the list size, so an
     * index past the end leaves no row highlighted.
     */
    private var selectedPosition = 0

    init {
        setOnItemClickListener(this)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // A tap on the tab that is already selected does nothing and does not ask the listener.
        // With no listener the check is null, which is not false, so the tab gets selected.
        if (position != selectedPosition && listener?.onTabSelected(recyclerView, position) != false) {
            setSelectedPosition(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder = TabViewHolder()

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager =
        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    inner class TabViewHolder : BaseViewHolder(R.layout.item_tab) {
        private val titleView: TextView? by lazy { findViewById(R.id.tv_tab_title) }

        override fun bind(position: Int) {
            titleView?.text = getItem(position)
            titleView?.isSelected = selectedPosition == position
        }
    }
}
