/*
 * Shows one row per currency balance, with the currency name, an optional icon to its left and the
 * spot amount. Each row holder finds its two views lazily on first use and fills them from the
 * item at the position being bound.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.cyvilio.app.http.api.UserBalanceApi
import com.cyvilio.widget.view.DrawableTextView
import com.kes.exe.mooex.R
import base.BaseListAdapter

class CurrencyBalanceAdapter(context: Context) : BaseListAdapter<UserBalanceApi.Bean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyBalanceViewHolder =
        CurrencyBalanceViewHolder()

    inner class CurrencyBalanceViewHolder : BaseViewHolder(R.layout.item_exchange_currency_list) {
        val iconView: DrawableTextView? by lazy {
            findViewById(R.id.tv_currency_label)
        }

        val balanceView: TextView? by lazy {
            findViewById(R.id.tv_currency_amount)
        }

        override fun bind(position: Int) {
            val balance = getItem(position)
            iconView?.text = balance.currency
            // An iconId of 0 means the currency has no icon. All compound drawables are then
            // cleared, so a reused row does not keep the icon of the item it showed before.
            if (balance.iconId == 0) {
                iconView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                iconView?.setCompoundDrawablesWithIntrinsicBounds(balance.iconId, 0, 0, 0)
            }
            balanceView?.text = balance.spot

        }
    }


}
