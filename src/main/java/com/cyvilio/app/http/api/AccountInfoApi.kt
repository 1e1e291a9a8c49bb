/*
 * Pairs the user/getInfo request path with a Parcelable Bean of account fields, such as grade,
 * credit score, authenticator state, next-level progress and unread message count.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class AccountInfoApi : BaseApi {

    override fun getApi() = "user/getInfo"


    @Parcelize
    data class Bean(
        /**
         * 等级
         */
        val grade: String? = "",
        /**
         * 信用分
         */
        val credit: Int? = 0,
        /**
         * 是否绑定谷歌验证器
         */
        val google: Boolean? = false,
        /**
         * 谷歌验证器状态
         */
        val googleStatus: Int? = 0,
        /**
         * 下一等级名称
         */
        val nextGrade: String? = "",
        /**
         * 下一等级充币金额
         */
        val nextTopUpAmount: Int? = 0,
        /**
         * 百分比
         */
        val nextPercent: Double? = 0.0,
        /**
         * 未读消息数
         */
        val unreadMsgCount: Int? = 0
    ) : Parcelable
}
