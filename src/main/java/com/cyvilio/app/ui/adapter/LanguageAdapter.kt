/*
 * Lists the languages a user can switch to, one text row per item showing that item's language
 * name.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.cyvilio.app.bean.LanguageBean
import com.kes.exe.mooex.R
import base.BaseListAdapter

/**
 *    desc   : 语言切换适配器
 */
class LanguageAdapter(context: Context) : BaseListAdapter<LanguageBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder =
        LanguageViewHolder()

    inner class LanguageViewHolder : BaseViewHolder(R.layout.item_languages) {

        val languageView: TextView? by lazy {
            findViewById(R.id.tv_language)
        }

        override fun bind(position: Int) {
            // A null item leaves the row's text untouched.
            getItem(position)?.let { item ->
                languageView?.text = item.languageType.languageName
            }
        }
    }
}
