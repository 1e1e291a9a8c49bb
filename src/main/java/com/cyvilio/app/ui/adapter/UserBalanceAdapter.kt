/*
 * Fills rows of the item_assetes_amount layout from a list of UserBalanceApi.Bean items, showing
 * the currency, usable, frozen and total amounts. Each row reads its item when bound, and when the
 * item's isShowAmount is false the three amounts are replaced by a fixed mask while the currency
 * name stays visible.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.cyvilio.app.http.api.UserBalanceApi
import com.kes.exe.mooex.R

import base.BaseListAdapter

class UserBalanceAdapter(context: Context): BaseListAdapter<UserBalanceApi.Bean>(context) {
    /**
     * viewType is ignored, so every row uses the same holder and layout, and a new holder is
     * created on each call.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserBalanceAdapter.BalanceViewHolder {
        return BalanceViewHolder()
    }

    inner class BalanceViewHolder: BaseListAdapter<UserBalanceApi.Bean>.BaseViewHolder(R.layout.item_assetes_amount){
        val currencyName: TextView? by lazy { findViewById(R.id.tv_currency_name) }
        val usableAmount: TextView? by lazy { findViewById(R.id.tv_usable_amount) }
        val frozenAmount: TextView? by lazy { findViewById(R.id.tv_frozen_amount) }
        val totalAmount: TextView? by lazy { findViewById(R.id.tv_total_amount) }

        override fun bind(i: Int) {
            getItem(i).let{
                currencyName?.text = it.currency
                usableAmount?.text = if(it.isShowAmount) it.spot else "****"
                frozenAmount?.text = if(it.isShowAmount) it.frozen else "****"
                totalAmount?.text = if(it.isShowAmount) it.total else "****"
            }
        }
    }

}
