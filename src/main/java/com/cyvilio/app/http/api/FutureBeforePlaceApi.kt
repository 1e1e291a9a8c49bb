/*
 * Names the futures/beforePlace endpoint and defines Parcelable data for it: a list of futures
 * types, plus an optional spot string and a win-lose flag.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class FutureBeforePlaceApi: BaseApi {

    @Parcelize
    data class Bean(
        val futuresTypes: List<FuturesType>,
        val spot: String? = "",
        val futuresWinLoseSame: Boolean = false
    ) :Parcelable

    /**
     * Only isSelected is a var, so a type's selection can change without copying the instance.
     */
    @Parcelize
    data class FuturesType(
        val futuresType: Int = 0,
        val second: Int = 0,// 合约秒数
        val rate: Int = 0,// 赚的量
        val fee: Int = 0,// 手续费
        val minAmount: Int = 0,// 最小下单金额
        var isSelected: Boolean = false// 是否选中
    ) : Parcelable

    override fun getApi() = "futures/beforePlace"
}
