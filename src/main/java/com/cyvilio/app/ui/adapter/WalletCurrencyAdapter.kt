/*
 * Shows selectable wallet currencies, with one CurrencyHolder per WalletListApi.CurrencyBean,
 * writing only the currency name into the row's text view.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import base.BaseListAdapter
import com.cyvilio.app.http.api.WalletListApi
import com.kes.exe.mooex.R

class WalletCurrencyAdapter(context: Context) : BaseListAdapter<WalletListApi.CurrencyBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyHolder = CurrencyHolder()

    inner class CurrencyHolder :
        BaseListAdapter<WalletListApi.CurrencyBean>.BaseViewHolder(R.layout.item_select_currency) {
        private val selectedBar: TextView? by lazy {
            findViewById(R.id.bar_selected_currency)
        }

        // The view is found lazily on first bind, and a layout without bar_selected_currency
        // leaves it null so bind sets nothing.
        override fun bind(position: Int) {
            val item = getItem(position)
            selectedBar?.text = item.name
        }
    }

}
