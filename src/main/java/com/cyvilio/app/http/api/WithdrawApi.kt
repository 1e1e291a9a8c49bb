/*
 * Builds a withdrawal request for withdraw/doAdd, holding currency, bank-card id, amount and
 * password, each set through its own setter.
 */
package com.cyvilio.app.http.api

import request.BaseApi

class WithdrawApi : BaseApi {

    /**
     * Until a setter runs, the request holds USDT, id 0, amount 0.0 and an empty password.
     */
    private var currency: String? = "USDT"             // 货币代码
    private var userBankId: Int? = 0           // 银行卡ID
    private var amount: Double? = 0.0             // 提现金额
    private var withdrawPassword: String? = ""     // 提现密码

    /**
     * Each setter returns this so calls can chain, such as setAmount(10.0).setUserBankId(3).
     */
    fun setUserBankId(userBankId: Int?): WithdrawApi {
        this.userBankId = userBankId
        return this
    }

    fun setCurrency(currency: String?): WithdrawApi {
        this.currency = currency
        return this
    }

    fun setAmount(amount: Double?): WithdrawApi {
        this.amount = amount
        return this
    }

    fun setWithdrawPassword(withdrawPassword: String?): WithdrawApi {
        this.withdrawPassword = withdrawPassword
        return this
    }

    override fun getApi(): String {
        return "withdraw/doAdd"
    }
}
