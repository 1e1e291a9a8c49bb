/*
 * Binds help-list entries into item_problem rows, one SettingBar per row whose left text is the
 * entry's title.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import base.BaseListAdapter
import com.cyvilio.app.http.api.HelperListApi
import com.cyvilio.widget.layout.SettingBar
import com.kes.exe.mooex.R

class HelpListAdapter(context: Context) : BaseListAdapter<HelperListApi.Bean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HelperViewHolder()

    inner class HelperViewHolder : BaseViewHolder(R.layout.item_problem) {

        // Looked up once when the holder is built. If the layout lacks bar_problem it stays null
        // and bind sets nothing.
        private val problemBar:SettingBar? = findViewById<SettingBar>(R.id.bar_problem)

        override fun bind(position: Int) {
            val itemData = getItem(position)
            // Each help row shows only title, as the bar's left text.
            problemBar?.setLeftText(itemData.title)
        }
    }
}
