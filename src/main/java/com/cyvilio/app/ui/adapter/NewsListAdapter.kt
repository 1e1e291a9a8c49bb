/*
 * Binds news items into item_news rows, showing a formatted creation time, the title and the
 * content in an expandable text view.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import base.BaseListAdapter
import com.cyvilio.app.http.api.NewsListApi
import com.cyvilio.app.widget.ExpandableTextView
import com.kes.exe.mooex.R
import util.DisplayFormatter

class NewsListAdapter(context: Context) : BaseListAdapter<NewsListApi.Bean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NewsViewHolder()

    inner class NewsViewHolder : BaseViewHolder(R.layout.item_news) {

        // Views are found lazily on first access in bind, then kept for the holder's lifetime.
        private val newsDateView by lazy { findViewById<TextView>(R.id.tv_news_date) }
        private val newsTitleView by lazy { findViewById<TextView>(R.id.tv_news_title) }
        private val newsContentView by lazy { findViewById<ExpandableTextView>(R.id.tv_news_content) }

        override fun bind(position: Int) {
            val itemData = getItem(position)
            newsDateView?.text = DisplayFormatter.format(itemData.createTime)
            newsTitleView?.text = itemData.title
            newsContentView?.apply {
                // The 4-line collapse limit is set before the text. The expanded flag is reapplied
                // from the item on every bind, so a reused row takes the new item's state.
                setCollapsedLines(4)
                text = itemData.content
                setExpanded(itemData.isExpand)
            }
        }
    }
}
