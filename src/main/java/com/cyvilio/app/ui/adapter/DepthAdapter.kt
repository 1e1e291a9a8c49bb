/*
 * Binds DepthBean rows for one side of a depth list, giving each row a horizontal bar sized from
 * the bean's max and curIndex plus two text fields. onCreateViewHolder makes a DepthHolder per
 * row, and bind resolves the position through getItem to fill it. Row colours come only from the
 * adapter-wide buy flag, never from the bean.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import base.BaseListAdapter
import com.cyvilio.app.bean.DepthBean
import com.kes.exe.mooex.R

/**
 * buy makes the bar background and price text the theme colour; false uses red. The flag is fixed
 * per adapter, so every row shares it.
 */
class DepthAdapter(context: Context, val buy: Boolean = true) : BaseListAdapter<DepthBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepthHolder = DepthHolder()

    inner class DepthHolder : BaseListAdapter<DepthBean>.BaseViewHolder(R.layout.item_current_currency) {
        // Each view is looked up on first bind and then kept for the holder's lifetime, so a
        // recycled row skips the search.
        private val priceView: TextView? by lazy {
            findViewById(R.id.tv_currency_price)
        }
        private val countView: TextView? by lazy {
            findViewById(R.id.tv_currency_count)
        }
        private val progressBar: ProgressBar? by lazy {
            findViewById(R.id.progress_horizontal)
        }

        override fun bind(position: Int) {
            // For example, max 20 and curIndex 5 give a progress of 13.
            progressBar?.apply {
                // Depth bar length is taken from the bean's range, shortened by two
                progress = getItem(position).max - getItem(position).curIndex - 2
                background = ResourcesCompat.getDrawable(
                    context.resources,
                    if (buy) R.color.common_theme_color_20 else R.color.common_red_color_ff4757_20,
                    null
                )
            }
            val item = getItem(position)
            // The count field shows the bean's rate and the price field shows its amount, each as
            // plain toString output with no formatting.
            countView?.text = item.rate.toString()
            priceView?.apply {
                text = item.amount.toString()
                setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        if (buy) R.color.common_theme_color else R.color.common_red_color_ff4757,
                        null
                    )
                )
            }
        }
    }
}
