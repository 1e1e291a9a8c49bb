/*
 * Names a request endpoint and the Parcelable classes for its reply: a Bean holds Locks, each with
 * optional Currency entries, plus an optional User.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

class MiningListApi : BaseApi {

    override fun getApi(): String {
        return "mining_lock/doGetList"
    }

    /**
     * Unlike the other classes, miningLocks has no default, so every Bean must be built with a
     * list.
     */
    @Parcelize
    data class Bean(
        val miningLocks:List<Locks>,
        val user:User?=null
    ) : Parcelable

    /**
     * Every field defaults to zero or empty, so Locks() yields a blank record.
     */
    @Parcelize
    data class Locks(
        val id: Int = 0,
        val minAmount: Long = 0,
        val maxAmount: Long = 0,
        val minRate: Double = 0.0,
        val maxRate: Double = 0.0,
        val period: Int = 0,
        val periodType: Int = 0,
        val breachRate: Double = 0.0,
        val title: String? = "",
        val currency: List<Currency>? = arrayListOf()
    ) : Parcelable

    @Parcelize
    data class Currency(
        val currency: String? = "",
        val icon: String? = "",
        val desc: String? = ""
    ): Parcelable


    @Parcelize
    data class User(
        val totalIncome: Double = 0.0,
        val totalAmount: Double = 0.0,
        val countTask: Int = 0,
        val planAmount: String? = "",
    ): Parcelable
}
