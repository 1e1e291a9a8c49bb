/*
 * Shows one mining product received through the launch intent, lets the user enter an amount,
 * previews an income range and submits the order. The static start puts the product into an extra;
 * initData copies it into locks, fills the setting bars, reads the balance and subscribes to
 * StateCenter. Edits to the amount input, including the fill button on the pledge bar, recompute
 * the estimate from locks. A confirm click sends MiningJoinApi, and on success the screen posts a
 * balance refresh, shows a timed tip and finishes once that tip is dismissed.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import toast.ToastUtils

import com.cyvilio.app.http.api.MiningJoinApi
import com.cyvilio.app.http.api.MiningListApi
import com.cyvilio.app.http.model.HttpListData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.dialog.TipDialog
import com.cyvilio.widget.layout.SettingBar
import com.cyvilio.widget.view.RegexEditText
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R

import format.DecimalFormatter

import action.ClickBindable

import callback.HttpCallback

import request.HttpRequest2

import event.StateCenter
import event.BalanceRefreshEvent

import base.BaseActivity

class MiningOrderActivity : BaseActivity() {

    private val orderNameBar: SettingBar? by lazy { findViewById(R.id.bar_order_name) }
    private val dailyIncomeBar: SettingBar? by lazy { findViewById(R.id.bar_daily_income) }
    private val financialCycleBar: SettingBar? by lazy { findViewById(R.id.bar_financial_cycle) }
    private val singleLimitBar: SettingBar? by lazy { findViewById(R.id.bar_single_limit) }
    private val dividendTimeBar: SettingBar? by lazy { findViewById(R.id.bar_dividend_time) }
    private val earlyRedemptionBar: SettingBar? by lazy { findViewById(R.id.bar_early_redemption) }
    private val pledgeAmountBar: SettingBar? by lazy { findViewById(R.id.bar_pledge_amount) }
    private val availableAmountBar: SettingBar? by lazy { findViewById(R.id.bar_available_amount) }
    private val orderAmountInput: RegexEditText? by lazy { findViewById(R.id.et_order_amount) }
    private val estimatedIncomeView: TextView? by lazy { findViewById(R.id.tv_estimated_income) }

    /**
     * Stays null if the intent carries no product; then the rate and period fields render from
     * null and the request goes out without an id.
     */
    private var locks : MiningListApi.Locks? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_mining_order
    }

    override fun initView() {
        setOnClickListener(R.id.tv_confirm)

        // The right view acts as a fill-all button: writing the balance into the input also fires
        // the text watcher below, so the estimate updates as well.
        pledgeAmountBar?.rightView?.let { btn ->
            btn.setOnClickListener {
                orderAmountInput?.setText(DecimalFormatter.format(usdtRate, 4))
            }
        }

        orderAmountInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateEstimatedIncome()
            }
        })
    }

    /**
     * Holds the available USDT balance from AppCache, not a rate, and is reloaded on every
     * StateCenter event.
     */
    private var usdtRate: Double = 0.0

    override fun initData() {
        val mining = intent.getParcelableExtra<MiningListApi.Locks>(EXTRA_MINING_ITEM_DATA)
        locks = mining
        orderNameBar?.setLeftText(mining?.title)
        dailyIncomeBar?.setRightText("${locks?.minRate?.let { DecimalFormatter.format(it, 1) }}%-${locks?.maxRate?.let { DecimalFormatter.format(it, 1) }}%")
        singleLimitBar?.setRightText("${locks?.minAmount}-${locks?.maxAmount}")
        earlyRedemptionBar?.setRightText("${locks?.breachRate?.let { DecimalFormatter.format(it, 1) }}%")

        // Period types 1, 2 and 3 select day, week and month wording; any other value leaves the
        // cycle and dividend bars untouched.
        when(locks?.periodType){
            1 -> {
                financialCycleBar?.setRightText("${locks?.period}${getString(R.string.common_day)}")
                dividendTimeBar?.setRightText(getString(R.string.order_dividend_time_everyday_text))
            }
            2 -> {
                financialCycleBar?.setRightText("${locks?.period}${getString(R.string.common_week)}")
                dividendTimeBar?.setRightText(getString(R.string.order_dividend_time_everyweek_text))
            }
            3 -> {
                financialCycleBar?.setRightText("${locks?.period}${getString(R.string.common_month)}")
                dividendTimeBar?.setRightText(getString(R.string.order_dividend_time_everymonth_text))
            }
        }

        // The balance must be loaded before updateRateBar, or the bar would show the initial 0.0.
        usdtRate = AppCache.getUsdtBalanceAmount()
        orderAmountInput?.hint = "${getString(R.string.order_input_hint_text)}${locks?.minAmount}-${locks?.maxAmount}"
        updateEstimatedIncome()
        updateRateBar()

        // Each event rereads the balance and redraws only the available-amount bar; the estimated
        // income is not recomputed.
        StateCenter.observe(this) { success ->
            usdtRate = AppCache.getUsdtBalanceAmount()
            updateRateBar()
        }
    }

    private fun updateEstimatedIncome() {
        // If the input is null this yields the string "null", which fails parsing below and falls
        // into the placeholder branch.
        val amountStr = orderAmountInput?.getText().toString()
        if (amountStr.toDoubleOrNull() == null) {
            estimatedIncomeView?.text = "$0-0"
            return
        }
        // Period length in days: weeks count as 7 days, months as 30
        val periodDays = if ( locks?.periodType == 1) {
            // When periodType is 1, 2 or 3, period must be non-null or the !! throws.
            locks?.period!!
        } else if ( locks?.periodType == 2) {
            locks?.period!! * 7
        } else if ( locks?.periodType == 3) {
            locks?.period!! * 30
        } else {
            0
        }
        val amountVal = amountStr.toDouble()
        // Each rate is a percent applied per day without compounding: minRate 1, amount 100,
        // periodType 2 with period 2 gives 14 days and 1 / 100 × 100 × 14 = 14; an unknown period
        // type gives 0 days and a zero range.
        val minIncome = locks?.minRate?.div(100)?.times(amountVal)?.times(periodDays)
        val maxIncome = locks?.maxRate?.div(100)?.times(amountVal)?.times(periodDays)
        estimatedIncomeView?.text =
            "$${minIncome?.let { DecimalFormatter.format(it) }}-${maxIncome?.let { DecimalFormatter.format(it) }}"
    }

    private fun updateRateBar() {
        availableAmountBar?.setRightText("${DecimalFormatter.format(usdtRate, 4)} USDT")
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tv_confirm -> submitOrder()
        }
    }

    private fun submitOrder() {
        val amountText = orderAmountInput?.text.toString()
        // Input that is empty or no number is the only amount rejected before the request is sent.
        if (amountText.toDoubleOrNull() == null) {
            ToastUtils.show(R.string.common_finish_input)
            return
        }
        // The amount's min and max limits are not enforced here.
        HttpRequest2(this).api(MiningJoinApi().apply {
            locks?.let {
                setId(it.id)
            }
            setAmount(amountText.toDouble())
        }).request(object : HttpCallback<HttpListData<Void?>>(this) {
            override fun onSuccess(data: HttpListData<Void?>) {
                // Signals other screens to refresh balances before this one closes.
                BalanceRefreshEvent.post(true)
                val dialog = TipDialog.Builder(this@MiningOrderActivity).setIcon(R.drawable.tips_finish_ic)
                    .setMessage(getString(R.string.common_submitted_tips_text))
                // The tip stays for 2000 ms; its dismissal triggers FinishOnDismissListener, which
                // ends this activity.
                dialog.duration = 2000
                dialog.addOnDismissListener(FinishOnDismissListener(this@MiningOrderActivity)).show()
            }
        })
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        onBackPressed()
        finish()
    }

    companion object {
        /**
         * Shared key between start, which writes the Parcelable product, and initData, which reads
         * it back.
         */
        const val EXTRA_MINING_ITEM_DATA = "intent_params_mining_item_data"

        @aop.Log
        fun start(context: Context, miningBean: MiningListApi.Locks) {
            val intent = Intent(context, MiningOrderActivity::class.java)
            intent.putExtra(EXTRA_MINING_ITEM_DATA, miningBean)
            // Starting an activity from a non-Activity context such as an application context
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
