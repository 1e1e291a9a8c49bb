/*
 * Binds home-screen notice entries into item_notice_list rows, each showing only the notice title.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import base.BaseListAdapter
import com.cyvilio.app.http.api.HomeDataApi
import com.kes.exe.mooex.R

class NoticeListAdapter(context: Context) : BaseListAdapter<HomeDataApi.NoticeData>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NoticeViewHolder()

    inner class NoticeViewHolder : BaseViewHolder(R.layout.item_notice_list) {

        // Looked up lazily on the first bind. A missing tv_title view leaves it null and the title
        // is not set.
        private val mTitleView by lazy { findViewById<TextView>(R.id.tv_title) }

        override fun bind(position: Int) {
            val data = getItem(position)
            mTitleView?.text = data.title
        }
    }
}
