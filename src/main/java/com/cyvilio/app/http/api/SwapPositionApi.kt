/*
 * Names the swap/positions endpoint through getApi on an APageApi subclass and defines Bean, a
 * Parcelable record of one position.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

class SwapPositionApi : APageApi() {

    //合约持仓api
    override fun getApi(): String = "swap/positions"


    /**
     * Quantities and prices are nullable strings defaulting to empty; leverRate alone is an Int,
     * defaulting to 0.
     */
    @Parcelize
    data class Bean(
        //方向;多空;
        val direction: String? = "",
        //合约标识
        val symbolCode: String? = "",
        //持仓量
        val amount: String? = "",
        //倍数
        val leverRate: Int = 0,
        //持仓保证金;
        val marginBalance: String? = "",
        //持仓均价
        val openPrice: String? = "",
        //最新价
        val closePrice: String? = "",
        val symbolName: String? = "",
    ) : Parcelable

}
