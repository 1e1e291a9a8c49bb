/*
 * Runs the withdrawal screen, which shows the usable USDT balance, takes a target wallet picked on
 * another screen, and reads an amount and a withdraw password, then submits a withdrawal request.
 * The balance shown always comes from AppCache. The cache is filled by loadBalance and re-read
 * whenever StateCenter notifies this screen. A wallet picked in WalletAddressActivity comes back
 * through onActivityResult and is stored in selectedBank. submitWithdraw needs that stored wallet
 * before it will send anything. A successful submit shows a timed tip dialog whose dismissal
 * closes the screen.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import toast.ToastUtils
import com.cyvilio.app.http.api.BankListApi
import com.cyvilio.app.http.api.UserBalanceApi
import com.cyvilio.app.http.api.WithdrawApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.dialog.TipDialog
import com.cyvilio.app.ui.fragment.WithdrawRecordFragment
import com.cyvilio.widget.layout.SettingBar
import com.cyvilio.widget.view.PasswordEditText
import com.cyvilio.widget.view.RegexEditText
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import base.BaseDialog
import event.StateCenter
import okhttp3.Call
import callback.HttpCallback
import request.HttpRequest2
import base.BaseActivity

class WithdrawActivity : BaseActivity(), BaseActivity.OnActivityCallback {

    companion object {
        /**
         * Intent key under which start stores the total amount as a Double.
         */
        const val EXTRA_TOTAL_AMOUNT:String = "total_amount"

        /**
         * 启动提现页面
         */
        @aop.Log
        fun start(context: Context, totalAmount: Double) {
            val intent = Intent(context, WithdrawActivity::class.java)
            intent.putExtra(EXTRA_TOTAL_AMOUNT, totalAmount)
            // Android needs the new-task flag to start an activity from a context that is not an
            // Activity, such as an application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Mirror of the cached USDT balance. It is written by initData, the StateCenter callback and
     * refreshBalance, and read by the withdraw-all button.
     */
    var usableBalance:Double = 0.0
    /**
     * Stays null until a wallet is returned in onActivityResult. While it is null, submitWithdraw
     * only shows the unfinished-input toast.
     */
    var selectedBank : BankListApi.Bean? = null
    val tipsView by lazy { findViewById<TextView>(R.id.tv_withdraw_tips) }
    val usableAmountBar by lazy { findViewById<SettingBar>(R.id.bar_usable_amount_title) }
    val bankBar by lazy { findViewById<SettingBar>(R.id.bar_withdraw_to_bank) }
    val amountInput by lazy { findViewById<RegexEditText>(R.id.et_withdraw_amount) }
    val passwordInput by lazy { findViewById<PasswordEditText>(R.id.et_withdraw_password) }

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw
    }

    override fun initView() {
        setOnClickListener(R.id.bar_withdraw_to_bank, R.id.tv_withdraw_all, R.id.btn_confirm, R.id.tv_withdraw_tips, R.id.btn_refresh_usable)
        passwordInput?.keepEyeAlways =false
        // The hint text is HTML. LinkMovementMethod makes its links respond to taps, and the
        // transparent highlight hides the colour shown while one is pressed.
        tipsView?.setText(Html.fromHtml(getString(R.string.withdraw_hint)))
        tipsView?.setHighlightColor(Color.TRANSPARENT)
        tipsView?.setMovementMethod(LinkMovementMethod.getInstance())
    }

    override fun initData() {
        usableBalance = AppCache.getUsdtBalanceAmount()
        usableAmountBar?.setCenterSubTitle(getString(R.string.available) + " USDT : " + usableBalance)
        // Each notification re-reads the cache and rewrites the subtitle, so balance changes made
        // elsewhere show up here without another request.
        StateCenter.observe(this) {
            this.usableBalance = AppCache.getUsdtBalanceAmount()
            this.usableAmountBar?.setCenterSubTitle(getString(R.string.available) + " USDT : " +usableBalance)
        }
        // A silent fetch: no loading indicator and no error display, as the flag gates both
        // callbacks in loadBalance.
        loadBalance(false)
    }

    private fun refreshBalance() {
        this.usableBalance = AppCache.getUsdtBalanceAmount()
        this.usableAmountBar?.setCenterSubTitle(getString(R.string.available) + " USDT : " +usableBalance)
    }

    @aop.SingleClick
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bar_withdraw_to_bank -> {
                val intent = Intent(this, WalletAddressActivity::class.java)
                intent.putExtra("is_select",true)
                // The picked wallet is delivered to onActivityResult below, not to the platform's
                // request-code form. The is_select extra asks the address screen to return a
                // choice.
                startActivityForResult(intent, this@WithdrawActivity)
            }
            R.id.tv_withdraw_all -> {
                this.amountInput?.setText(usableBalance.toString())
            }
            R.id.tv_withdraw_tips -> {
                WithdrawPasswordActivity.start( this@WithdrawActivity)
            }
            R.id.btn_refresh_usable -> {
                loadBalance(true)
            }
            R.id.btn_confirm -> {
                submitWithdraw()
            }
        }
    }

    override fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // API 33 and later use the typed getParcelableExtra. Older versions use the untyped
            // form. A missing key or null data sets selectedBank back to null, dropping any
            // earlier choice.
            selectedBank = if (Build.VERSION.SDK_INT >= 33) {
                data?.getParcelableExtra("intent_params_wallet_info_key", BankListApi.Bean::class.java)
            } else {
                @Suppress("DEPRECATION")
                data?.getParcelableExtra("intent_params_wallet_info_key")
            }
            bankBar?.setCenterSubTitle(selectedBank?.name)
        }
    }

    /**
     * 提交提现
     */
    private fun submitWithdraw() {
        // Three checks must pass before a request is sent: a wallet is chosen, the amount parses
        // as a Double, and the password is not empty. For example, an amount of "abc" or "" parses
        // to null and shows the same toast as a missing wallet.
        if (selectedBank != null ) {
            if (amountInput?.text.toString().toDoubleOrNull() != null && passwordInput?.text.toString().isNotEmpty()) {

                HttpRequest2(this)
                    .api(WithdrawApi().apply {
                        // The second parse cannot throw, because the condition above already
                        // proved the text parses.
                        setAmount(amountInput?.text.toString().toDouble())
                        setWithdrawPassword(passwordInput?.text.toString())
                        setUserBankId(selectedBank?.id)
                    })
                    .request(object : HttpCallback<HttpData<Void?>>(this@WithdrawActivity) {

                        // Only success is handled here; start and failure fall to the HttpCallback
                        // defaults. The tip dialog is given a duration of 2000 and finishes the
                        // screen when it is dismissed.
                        override fun onSuccess(data: HttpData<Void?>) {
                            val builder = TipDialog.Builder(this@WithdrawActivity)
                                .setIcon(R.drawable.tips_finish_ic)
                                .setMessage(getString(R.string.common_submitted_tips_text))
                            builder.duration = 2000
                            builder.addOnDismissListener(object : BaseDialog.OnDismissListener {
                                    override fun onDismiss(dialog: BaseDialog?) {
                                        finish()

                                    }
                                })
                                .show()
                        }
                    })
            } else
                ToastUtils.show(R.string.common_finish_input)
        } else
            ToastUtils.show(R.string.common_finish_input)
    }

    /**
     * 加载账户余额
     */
    private fun loadBalance(loading: Boolean = false) {
        // When loading is true, the base onStart and onFail run, presumably to show progress and
        // errors. When it is false, both are skipped, so the request runs unseen.
        HttpRequest2(this)
            .api(UserBalanceApi())
            .request(object : HttpCallback<HttpData<List<UserBalanceApi.Bean>>>(this) {

                override fun onStart(call: Call?) {
                    if (loading)
                        super.onStart(call)
                }

                override fun onSuccess(data: HttpData<List<UserBalanceApi.Bean>>) {
                    val list = data.data
                    // A null list leaves the cache untouched, but refreshBalance still redraws
                    // from whatever the cache already holds.
                    if (list != null)
                        AppCache.setBalances(list)
                    refreshBalance()
                }

                override fun onFail(e: Exception?) {
                    if (loading)
                        super.onFail(e)
                }
            })
    }

    override fun onRightClick(titleBar: TitleBar?) {
        // The title bar's right action opens the history screen on the withdrawal-record fragment.
        HistoryActivity.startWithFragment(this@WithdrawActivity, WithdrawRecordFragment::class.java)
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        onBackPressed()
        finish()
    }
}
