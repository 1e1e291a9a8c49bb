/*
 * Names the news list endpoint and Bean, one Parcelable news item.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

/**
 * 新闻列表
 */
class NewsListApi : BaseApi {

    override fun getApi(): String = "brief/index"


    /**
     * isExpand is the only mutable property, defaulting to false.
     */
    @Parcelize
    data class Bean(
        val id: Int = 0,
        val lang: String? = "",
        val source: String? = "",
        val title: String? = "",
        val content: String? = "",
        val createTime: Long = 0,
        var isExpand: Boolean = false,
    ) : Parcelable
}
