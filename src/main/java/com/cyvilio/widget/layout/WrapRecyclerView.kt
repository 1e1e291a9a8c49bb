package com.cyvilio.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that can show header views above its adapter's items. With headers, the list's
 * adapter is a ConcatAdapter of the headers and the given adapter, so the given adapter's holders
 * still report their own positions through bindingAdapterPosition.
 */
class WrapRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr) {

    private val headerViews = ArrayList<View>()
    private var realAdapter: Adapter<*>? = null

    override fun setAdapter(adapter: Adapter<*>?) {
        realAdapter = adapter
        super.setAdapter(wrap())
    }

    /** Inflates [id] as a header above the items and returns its view. */
    fun addHeaderView(@LayoutRes id: Int): View {
        val view = LayoutInflater.from(context).inflate(id, this, false)
        headerViews.add(view)
        super.setAdapter(wrap())
        return view
    }

    private fun wrap(): Adapter<*>? {
        if (headerViews.isEmpty()) return realAdapter
        val adapters = headerViews.map { HeaderAdapter(it) } + listOfNotNull(realAdapter)
        return ConcatAdapter(adapters)
    }

    private class HeaderAdapter(private val view: View) : Adapter<ViewHolder>() {
        override fun getItemCount() = 1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : ViewHolder(view) {}
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {}
    }
}
