/*
 * An exchange form that lets the user pick a source and a target balance from a bottom popup, type
 * an amount and submit a conversion. fromBean, toBean and selectingFrom hold the form's state, and
 * currencyList is reloaded from AppCache. Clicks on either bar set selectingFrom and open the
 * shared picker, and each pick updates one bean before calling refreshBalances. refreshBalances
 * repaints every label and then calls updateConvertedAmount, which text edits also trigger. A
 * successful submit clears both selections, repaints and posts BalanceRefreshEvent.
 */
package com.cyvilio.app.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import aop.Log
import base.BaseActivity
import base.BaseListFragment
import callback.HttpCallback
import com.cyvilio.app.http.api.ExchangeNewApi
import com.cyvilio.app.http.api.SpotDepthApi
import com.cyvilio.app.http.api.UserBalanceApi
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.popup.SelectCurrencyBottomPopupView
import com.cyvilio.widget.layout.SettingBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.XPopup
import event.StateCenter
import event.BalanceRefreshEvent
import format.DecimalFormatter
import request.HttpRequest2
import toast.ToastUtils

class ExchangeFragment : BaseListFragment<BaseActivity>() {
    companion object {
        @Log
        fun newInstance(): ExchangeFragment {
            return ExchangeFragment()
        }
    }

    private val barFrom: SettingBar? by lazy { findViewById(R.id.bar_from) }
    private val barTo: SettingBar? by lazy { findViewById(R.id.bar_to) }
    private val withdrawFromUnitText by lazy { findViewById<TextView>(R.id.tv_withdraw_from_unit) }
    private val toCurrencyTypeText by lazy { findViewById<TextView>(R.id.tv_to_currency_type) }

    private val amountEdit by lazy { findViewById<EditText>(R.id.et_withdraw_currency_amount) }

    private val availableText by lazy { findViewById<TextView>(R.id.tv_available) }

    private val availableUsdtText by lazy { findViewById<TextView>(R.id.tv_available_usdt) }
    private val withdrawAllToText by lazy { findViewById<TextView>(R.id.tv_to_withdraw_all) }
    /**
     * Built on the first open and reused afterwards, so later opens only swap its data list.
     */
    private var currencyPopupView: SelectCurrencyBottomPopupView? = null
    private var fromBean: UserBalanceApi.Bean? = null
    private var toBean: UserBalanceApi.Bean? = null
    /**
     * Replaced rather than merged on initData, onResume and StateCenter updates, so fromBean and
     * toBean can still point at older bean objects until onCurrencyListUpdated rebinds them by
     * currency.
     */
    private var currencyList: List<UserBalanceApi.Bean> = mutableListOf()
    /**
     * Tells the single picker listener which side a pick fills, so it must be set before
     * showCurrencyPicker runs, as onClick does for bar_from and bar_to.
     */
    private var selectingFrom = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_exchange
    }

    override fun initData() {
        currencyList = AppCache.getEnabledBalancesWithIcons()
        refreshBalances()
        StateCenter.observe(this) { onCurrencyListUpdated(it) }
    }

    override fun initView() {
        setOnClickListener(R.id.tv_withdraw_all, R.id.bar_from, R.id.bar_to, R.id.btn_buy, R.id.iv_trade)
        // Every edit recomputes the estimate, and text that does not parse as a number shows
        // "0.00".
        amountEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                updateConvertedAmount()
            }
        })
    }

    private fun submitOrder() {
        val amountStr = amountEdit?.text.toString()
        // Returns without any message when a side is unset, the field is empty, or the text does
        // not parse (for example "1.2."). In those cases no request is sent.
        if (fromBean == null || toBean == null || amountStr.isEmpty()) return
        val amountValue = amountStr.toDoubleOrNull() ?: return
        HttpRequest2(this).api(ExchangeNewApi().apply {
            fromBean?.currency?.let { setFromCurrency(it) }
            toBean?.currency?.let { setToCurrency(it) }
            setAmount(amountValue)
        }).request(object : HttpCallback<HttpListData<SpotDepthApi.Bean>>(this) {
            override fun onSuccess(data: HttpListData<SpotDepthApi.Bean>) {
                ToastUtils.show(R.string.common_submitted_tips_text)
                amountEdit?.setText("")
                // Clearing both sides makes refreshBalances show empty units and "0.00" balances
                // after a successful exchange.
                fromBean = null
                toBean = null
                amountEdit?.setText("")
                refreshBalances()
                BalanceRefreshEvent.post(true)
            }
        })
    }

    private fun showCurrencyPicker() {
        if (currencyPopupView == null) {
            currencyPopupView = SelectCurrencyBottomPopupView(requireContext()).apply {
                withDataList(currencyList)
                // The popup is reused, so this listener reads selectingFrom when the pick happens,
                // not when the popup was built.
                itemSelectListener = { bean, pos ->
                    if (selectingFrom) {
                        fromBean = bean
                    } else {
                        toBean = bean
                    }
                    if (fromBean != null && toBean != null && fromBean?.currency?.equals(toBean?.currency) == true) {
                        // 选择了同一种货币
                        if (selectingFrom) {
                            toBean = null
                        } else {
                            fromBean = null
                        }
                    }
                    refreshBalances()
                }
            }
        } else {
            // Passes the current list so the reused popup shows balances reloaded since it was
            // first built.
            currencyPopupView?.setDataList(currencyList)
        }
        XPopup.Builder(activity)
            .asCustom(currencyPopupView)
            .show()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id == R.id.tv_withdraw_all) {
            fromBean ?: return
            // Copies the source spot balance into the field, which fires afterTextChanged and so
            // recomputes the estimate.
            amountEdit?.setText(fromBean?.spot)
        } else if (view.id == R.id.bar_from) {
            selectingFrom = true
            showCurrencyPicker()
        } else if (view.id == R.id.bar_to) {
            selectingFrom = false
            showCurrencyPicker()
        } else if (view.id == R.id.btn_buy) {
            submitOrder()
        } else if (view.id == R.id.iv_trade) {
            // Swaps the sides and keeps the typed amount, which is now read in the new source
            // currency. refreshBalances then repaints and recomputes.
            val temp = fromBean
            fromBean = toBean
            toBean = temp
            refreshBalances()
        }
    }

    /**
     * The estimate is amount × from.price ÷ to.price, formatted to 4 decimals. For example, 2
     * units at price 30 into a currency priced 60 gives 60 ÷ 60 = 1, passed to
     * DecimalFormatter.format(1.0, 4).
     */
    private fun updateConvertedAmount() {
        val str = amountEdit?.text.toString()
        if (fromBean == null || toBean == null || str.isEmpty()) {
            withdrawAllToText?.text = "0.00"
            return
        }
        // 把自己对应to的货币，然后根据 to 的价格转为 toBean的币种
        val fromValue = fromBean?.price?.toDouble()?.let { str.toDoubleOrNull()?.times(it) } ?: 0.0
        val converted = toBean?.price?.toDouble()?.let { fromValue / it }
        // A null or non-positive result, such as one from a zero fromValue, falls back to "0.00".
        if (converted != null && converted > 0.0) {
            withdrawAllToText?.text = DecimalFormatter.format(converted, 4)
        } else {
            withdrawAllToText?.text = "0.00"
        }
    }

    /**
     * Rebinds the selected beans to fresh objects with the same currency, so the spot balance and
     * price come from the latest list. An empty list leaves everything as it was.
     */
    private fun onCurrencyListUpdated(changed: Boolean?) {
        currencyList = AppCache.getEnabledBalancesWithIcons()
        if (currencyList.isNullOrEmpty()) {
            return
        }
        currencyList.forEach {
            if (fromBean != null && fromBean?.currency == it.currency) {
                fromBean = it
            }
            if (toBean != null && toBean?.currency == it.currency) {
                toBean = it
            }
            refreshBalances()
        }
    }

    /**
     * The one place that repaints the currency and balance labels. Missing sides show empty units
     * and "0.00", and it always ends by recomputing the estimate.
     */
    private fun refreshBalances() {
        if (fromBean == null) {
            withdrawFromUnitText?.text = ""
            barFrom?.setRightText("")
            availableText?.text = getString(R.string.balance) + "  " + "0.00"
        } else {
            withdrawFromUnitText?.text = fromBean?.currency
            barFrom?.setRightText(fromBean?.currency)
            availableText?.text = getString(R.string.balance) + "  " + fromBean?.spot
        }
        if (toBean == null) {
            toCurrencyTypeText?.text = ""
            barTo?.setRightText("")
        } else {
            toCurrencyTypeText?.text = toBean?.currency
            barTo?.setRightText(toBean?.currency)
        }
        if (toBean == null) {
            availableUsdtText?.text = getString(R.string.balance) + "  " + "0.00"
        } else {
            availableUsdtText?.text = getString(R.string.balance) + "  " + toBean?.spot
        }
        updateConvertedAmount()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list when the screen returns, but the selected beans keep their current
        // objects here. Only onCurrencyListUpdated rebinds them.
        currencyList = AppCache.getEnabledBalancesWithIcons()
        refreshBalances()
    }
}
