/*
 * Names the user/statisticsBalance endpoint and defines Bean, three Double totals each defaulting
 * to 0.0.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

class UserStatBalanceApi : APageApi() {
    override fun getApi(): String = "user/statisticsBalance"

    @Parcelize
    data class Bean(
        val yBalance: Double = 0.0,
        val totalTopUp: Double = 0.0,
        val totalWithdraw: Double = 0.0,
    ) : Parcelable
}
