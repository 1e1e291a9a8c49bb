/*
 * Shows each bank field as a text input whose hint is the field's name. Rows come from the item
 * list held by BaseListAdapter.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import base.BaseListAdapter
import com.cyvilio.app.http.api.WalletListApi
import com.google.android.material.textfield.TextInputLayout
import com.kes.exe.mooex.R

class BankFieldAdapter(context: Context) : BaseListAdapter<WalletListApi.BankField>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankFieldViewHolder {
        val holder = BankFieldViewHolder()
        // Marking the holder non-recyclable keeps RecyclerView from handing this row's holder, and
        // its input view, to another position.
        holder.setIsRecyclable(false)

        return holder
    }

    inner class BankFieldViewHolder : BaseListAdapter<WalletListApi.BankField>.BaseViewHolder(R.layout.item_edit_wallet_info) {
        private val inputLayout by lazy { findViewById<TextInputLayout>(R.id.input_text_layout) }

        override fun bind(position: Int) {
            val item = getItem(position)
            inputLayout?.run {
                hint = item.name
            }
        }
    }
}
