/*
 * Shows a list of BankField entries, each row pairing a title with a value in one layout.
 * onCreateViewHolder returns the same holder type for every view type, and bind copies the item's
 * title and value into two TextViews.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.cyvilio.app.http.api.BankListApi.BankField
import com.kes.exe.mooex.R
import base.BaseListAdapter

/**
 * desc   : 银行卡字段适配器
 */
class BankFieldAdapter2(context: Context) : BaseListAdapter<BankField>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankFieldViewHolder {
        return BankFieldViewHolder()
    }

    inner class BankFieldViewHolder : BaseViewHolder(R.layout.item_wallet_sub_info) {

        /**
         * Both views are found lazily on first access; if a lookup returns null, the safe call
         * skips setting its text.
         */
        private val title: TextView? by lazy { findViewById<TextView>(R.id.tv_wallet_sub_info_title) }
        private val subInfo: TextView? by lazy { findViewById<TextView>(R.id.tv_wallet_sub_info) }

        override fun bind(position: Int) {
            val item = getItem(position)
            title?.text = item.title
            subInfo?.text = item.value
        }
    }
}
