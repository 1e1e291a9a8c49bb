/*
 * Lets the user enter a margin amount to add to or remove from one position, shows a recomputed
 * price while they type, and returns the amount through confirmCallback. onCreate wires the
 * buttons and a text watcher and loads the cached balance and the position's margin. Each edit
 * runs updateAdjustedPrice, and the toggle button flips swapType between adding and reducing.
 * commit checks the amount against balance before dismissing, so the mode and cap in force are
 * whatever the last toggle or setBalance left.
 */
package com.cyvilio.app.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import app.trade.model.SwapType
import toast.ToastUtils
import com.cyvilio.app.http.api.SwapPositionApi
import com.cyvilio.app.other.AppCache
import com.kes.exe.mooex.R
import com.lxj.xpopup.core.BottomPopupView
import format.DecimalFormatter
import util.KeyboardUtils

/**
 * Bottom sheet for adding to or reducing a position's margin. onCreate reads the position once, so
 * setData should come before onCreate runs.
 */
class AdjustEarnestMoneyBottomPopupView(context: Context) : BottomPopupView(context) {
    private var swapPosition: SwapPositionApi.Bean? = null
    /**
     * Serves both as the cap that commit enforces and as the value the max button copies into the
     * input.
     */
    private var balance = 0.00
    private val withdrawAmountInput: EditText? by lazy { findViewById(R.id.et_withdraw_amount) }
    private val currentEarnestView: TextView? by lazy {
        findViewById(R.id.tv_current_earnest)
    }
    private val availableMarginView: TextView? by lazy {
        findViewById(R.id.tv_available_margin)
    }
    private val adjustedPriceView: TextView? by lazy {
        findViewById(R.id.tv_adjusted_price)
    }

    fun setData(data: SwapPositionApi.Bean): AdjustEarnestMoneyBottomPopupView {
        this.swapPosition = data
        return this
    }

    fun setBalance(balanceValue: Double) {
        this.balance = balanceValue
        availableMarginView?.text = balanceValue.toString()
    }

    @SuppressLint("RestrictedApi")
    private fun commit() {
        val amount = withdrawAmountInput?.text.toString()
        // Input that is no number is rejected before parsing. The same balance cap applies in both modes,
        // using whatever balance was last stored.
        if (amount.toDoubleOrNull() == null) {
            ToastUtils.show(R.string.common_finish_input)
            return
        }
        if (amount.toDouble() > balance) {
            ToastUtils.show(R.string.withdraw_balance)
            return
        }
        withdrawAmountInput?.let { KeyboardUtils.hideSoftInput(it) }
        // The callback waits for the dismiss to finish, then passes the position, the parsed
        // amount and swapType.type as apiType.
        dismissWith {
            confirmCallback?.invoke(
                swapPosition,
                amount.toDouble(),
                swapType.type
            )
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_bottom_adjust_earnest_money
    }

    /**
     * Fired only when the toggle switches into reduce mode, with the current position.
     */
    var listener: ((SwapPositionApi.Bean?) -> Unit)? = null
    var confirmCallback: ((SwapPositionApi.Bean?, Double, apiType: Int) -> Unit)? = null

    private fun updateAdjustedPrice() {
        if (this.swapPosition == null) return
        val amountInput = withdrawAmountInput?.text?.toString()
        // Empty or non-numeric input counts as 0, so clearing the field shows the price for the
        // margin left unchanged.
        val amountUsdc = amountInput?.toDoubleOrNull() ?: 0.0
        val marginUsdc = this.swapPosition?.marginBalance
        val leverageUsdc = this.swapPosition?.leverRate
        val rate = marginUsdc?.toDouble()?.times(leverageUsdc!!)
        val v = (this.swapPosition?.marginBalance?.toDouble() ?: 0.0)
        val s = if (swapType == SwapType.SWAP_TYPE_ZJ) {
            (v + amountUsdc)
        } else (v - amountUsdc)
        // Worked case: margin 100 at leverRate 10 gives rate 1000, and adding 50 makes s 150 and
        // batio 0.15. A buy position then gets multiple 0.855, so openPrice 2000 becomes 1710.000,
        // while a sell gets 1.145 and 2290.000.
        val batio = (s / rate!!)
        val multiple: Double
        // Only a direction of exactly "buy" takes the first formula; any other value, including
        // null, uses the sell formula.
        val isBuyDirection = "buy" == this.swapPosition?.direction
        if (isBuyDirection) {
            multiple = 1.005 - batio
        } else {
            multiple = batio + 0.995
        }
        val adjustedPriceVal = swapPosition?.openPrice?.toDouble()?.times(multiple)
        adjustedPriceView?.text = DecimalFormatter.format(adjustedPriceVal!!, 3)
    }

    var swapType = SwapType.SWAP_TYPE_ZJ // 调整保证金加减

    private fun toggleSwapType() {
        when (swapType) {
            SwapType.SWAP_TYPE_ZJ -> {
                swapType = SwapType.SWAP_TYPE_JS
                findViewById<TextView>(R.id.tv_reduce_earnest_money)
                    ?.setText(this.resources.getString(swapType.label))
                // Reduce mode shows 0.00 but leaves balance at its previous value until setBalance
                // is called, so commit still caps against that value.
                availableMarginView?.text = "0.00"
                listener?.invoke(this.swapPosition)
            }

            SwapType.SWAP_TYPE_JS -> {
                swapType = SwapType.SWAP_TYPE_ZJ
                // Back in add mode, the cap is reloaded from the cached available balance.
                balance =
                    AppCache.getUsdtBalanceAmount()
                availableMarginView?.text = balance.toString()
                findViewById<TextView>(R.id.tv_reduce_earnest_money)
                    ?.setText(this.resources.getString(swapType.label))
            }
            else -> Unit
        }
    }

    override fun onCreate() {
        // Filling the input triggers the text watcher, so the price updates just as it does for
        // typed input.
        findViewById<TextView>(R.id.tv_max_amount)?.setOnClickListener {
            withdrawAmountInput?.setText(balance.toString())
        }
        findViewById<TextView>(R.id.tv_reduce_earnest_money)?.setOnClickListener {
            toggleSwapType()
        }
        findViewById<TextView>(R.id.btn_commit)?.setOnClickListener { commit() }
        withdrawAmountInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                updateAdjustedPrice()
            }
        })
        // This overwrites balance with the cached available balance, so a value passed to
        // setBalance before onCreate does not survive.
        balance =
            AppCache.getUsdtBalanceAmount()
        availableMarginView?.text = "$balance"
        currentEarnestView?.text =
            this.swapPosition?.marginBalance
        // Until the first edit, the price field shows the position's closePrice rather than a
        // computed value.
        adjustedPriceView?.text =
            this.swapPosition?.closePrice
    }

}
