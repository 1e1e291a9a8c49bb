/*
 * Lists saved bank entries, each with its name and a nested list of its bank fields shown through
 * BankFieldAdapter2. One adapter-wide expanded flag switches every row between showing the delete
 * icon and showing the select control.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import base.BaseListAdapter
import com.cyvilio.app.http.api.BankListApi
import com.cyvilio.widget.layout.WrapRecyclerView
import com.cyvilio.widget.view.DrawableTextView
import com.kes.exe.mooex.R

class WalletAddressAdapter(context: Context) : BaseListAdapter<BankListApi.Bean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletAddressViewHolder {
        return WalletAddressViewHolder()
    }

    /**
     * Shared by all rows and read only in bind, so a value set through setExpandedState appears on
     * each row when that row is next bound.
     */
    private var expanded = false

    fun setExpandedState(value: Boolean) {
        this.expanded = value
    }

    inner class WalletAddressViewHolder : BaseListAdapter<BankListApi.Bean>.BaseViewHolder(R.layout.item_wallet_address) {
        private val subInfoRecycler by lazy { findViewById<WrapRecyclerView>(R.id.rv_bank_sub_info) }
        private val nameView: TextView? by lazy { findViewById<TextView>(R.id.tv_wallet_name) }
        private val deleteIcon by lazy { findViewById<AppCompatImageView>(R.id.iv_wallet_del) }
        private val selectView: DrawableTextView? by lazy { findViewById<DrawableTextView>(R.id.tv_select) }
        private var addressAdapter: BankFieldAdapter2? = null

        override fun bind(position: Int) {
            // A new BankFieldAdapter2 is created and attached on every bind, so the nested list
            // starts empty and holds only this item's fields.
            addressAdapter = BankFieldAdapter2(context)
            subInfoRecycler?.run {
                adapter = addressAdapter
            }
            val item: BankListApi.Bean = getItem(position)

            nameView?.run {
                text = item.name
            }
            addressAdapter?.run { setData(item.bankFields) }

            // When expanded, the delete icon is GONE and takes no space while the select view
            // shows. Otherwise the reverse applies.
            if (expanded) {
                deleteIcon?.run {
                    visibility = View.GONE
                }

                selectView?.run {
                    visibility = View.VISIBLE
                }
            } else {
                deleteIcon?.run {
                    visibility = View.VISIBLE
                }
                selectView?.run {
                    visibility = View.GONE
                }
            }
        }
    }
}
