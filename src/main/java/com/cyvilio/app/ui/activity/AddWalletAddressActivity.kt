/*
 * Lets the user pick a currency, fill in one input per bank field that currency declares, and post
 * the values as a JSON body to add a wallet address. Tapping the currency bar opens
 * SelectCurrencyActivity with this activity as its result callback. onActivityResult stores the
 * returned CurrencyBean and rebuilds the adapter's rows from it. submitWalletInfo then walks
 * bankField by index, pairing each field with the input in the RecyclerView child at the same
 * index, and closes the screen on success.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import annotations.Route
import base.BaseActivity
import body.JsonRequestBody
import callback.HttpCallback
import com.cyvilio.app.http.api.BankAddApi
import com.cyvilio.app.http.api.WalletListApi.CurrencyBean
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.ui.adapter.BankFieldAdapter
import com.cyvilio.widget.layout.SettingBar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import okhttp3.Call
import params.ParamsHolder
import request.HttpRequest2
import com.hjq.bar.OnTitleBarListener
import toast.ToastUtils

class AddWalletAddressActivity : BaseActivity(), OnTitleBarListener, BaseActivity.OnActivityCallback {

    companion object {
        @Route
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AddWalletAddressActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val contentLayout: RecyclerView? by lazy {
        findViewById<RecyclerView?>(R.id.ll_content)
    }
    /** One input row per bank field of the picked currency; its holders are never recycled. */
    private val fieldAdapter: BankFieldAdapter by lazy {
        BankFieldAdapter(this).also { contentLayout?.adapter = it }
    }
    private val currencyBar: SettingBar? by lazy {
        findViewById<SettingBar>(R.id.bar_selected_currency)
    }

    /**
     * Set only in onActivityResult; while it is null, submitWalletInfo returns without sending
     * anything.
     */
    private var currencyInfo: CurrencyBean? = null

    private fun submitWalletInfo() {
        if (currencyInfo == null) {
            return
        }
        val params = ParamsHolder.getInstance().params
        // The holder's params come from a shared instance, so entries from any earlier request are
        // cleared first.
        params.clear()
        val size = currencyInfo?.bankField?.size ?: 0
        for (i in 0 until size) {
            // The child view at index i is taken as the row for bankField[i].
            val contentView = contentLayout?.get(i)
            val etInfo = contentView?.findViewById<TextInputEditText>(R.id.et_wallet_info)
            val text = etInfo?.text.toString()
            val fieldBean = currencyInfo?.bankField?.get(i)
            // The first empty input stops the loop with a toast and no request. With three fields
            // and the second one empty, nothing is sent.
            if (text.isEmpty()) {
                ToastUtils.show(getString(R.string.common_finish_input))
                return
            }
            // Each value is keyed by the field's own name, so the body's keys follow whatever the
            // currency declares.
            params.put(fieldBean?.field ?: "", text)
        }
        params.put("bankId", currencyInfo?.id ?: 0)
        // Gson serializes the collected map, including bankId, into the JSON request body.
        val requestobtainer: JsonRequestBody =
            JsonRequestBody(Gson().toJson(params))
        val httpRequest2 = HttpRequest2(this@AddWalletAddressActivity)
        httpRequest2.api(BankAddApi())
        httpRequest2.body = requestobtainer
        httpRequest2
            .request(object : HttpCallback<HttpData<Void>>(this@AddWalletAddressActivity) {
                override fun onStart(call: Call?) {
                    super.onStart(call)
                }

                override fun onSuccess(data: HttpData<Void>) {
                    // The server's message is shown before the screen closes.
                    ToastUtils.show(data.msg)
                    finish()
                }

            })
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        onBackPressed()
        finish()
    }

    override fun initView() {
        // Registering the id routes taps on the currency bar to onClick below.
        setOnClickListener(R.id.bar_selected_currency)
        findViewById<AppCompatTextView>(R.id.tv_confirm)?.setOnClickListener { submitWalletInfo() }
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_wallet_address
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id == R.id.bar_selected_currency) {// 切换货币
            // Passing this as the callback delivers the picker's result to
            // onActivityResult(resultCode, data).
            openActivity(SelectCurrencyActivity::class.java, this)
        }
    }

    override fun onActivityResult(resultCode: Int, data: Intent?) {
        // A cancelled pick keeps the previous currency and rows as they were.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        currencyInfo =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data?.getParcelableExtra(
                    "intent_params_currency_info_key",
                    CurrencyBean::class.java
                )
            } else {
                data?.getParcelableExtra<CurrencyBean?>("intent_params_currency_info_key")
            }
        // The chosen currency's name is shown on the bar; it shows nothing if the pick returned no
        // bean.
        currencyBar?.setRightText(currencyInfo?.name)
        // The rows of an earlier currency are replaced, so row index i matches bankField[i] in
        // submitWalletInfo.
        fieldAdapter.setData(currencyInfo?.bankField)
    }
}
