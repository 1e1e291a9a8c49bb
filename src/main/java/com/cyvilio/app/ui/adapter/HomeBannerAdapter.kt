/*
 * Supplies banner pages for the home carousel. Each page inflates the banner layout and loads a
 * bundled drawable into its image view through Glide, showing a placeholder until the image is
 * loaded.
 */
package com.cyvilio.app.ui.adapter

import android.content.Context
import android.widget.ImageView
import com.zhpan.bannerview.BaseViewHolder
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.glide.GlideApp
import com.kes.exe.mooex.R
import com.zhpan.bannerview.BaseBannerAdapter

class HomeBannerAdapter(val context: Context) : BaseBannerAdapter<HomeDataApi.CarouselData>() {
    val bannerImages = listOf(
        R.drawable.icon_banner1,
        R.drawable.icon_banner2,
        R.drawable.icon_banner3,
    )

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_home_banner
    }

    override fun bindData(
        holder: BaseViewHolder<HomeDataApi.CarouselData>,
        data: HomeDataApi.CarouselData?,
        position: Int,
        pageSize: Int
    ) {
        val bannerImageView: ImageView = holder.itemView.findViewById(R.id.iv_banner)
        // The image is chosen by position modulo 3, which cycles through the three bundled
        // drawables. For example, position 4 gives index 1, so the second banner is shown.
        val imageIndex = position % 3
        GlideApp.withContext(context)
            .load(bannerImages[imageIndex])
            .placeholder(R.drawable.icon_home_banner)
            .into(bannerImageView)
    }
}
