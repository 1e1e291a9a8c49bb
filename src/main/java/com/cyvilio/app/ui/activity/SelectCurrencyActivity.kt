/*
 * Lists wallet currencies fetched from WalletListApi and returns the one the user taps as an
 * activity result. initView wires the button, pull-to-refresh and the adapter, then initData
 * triggers the first load. Each pull-to-refresh repeats the same request through loadCurrencies.
 * The chosen CurrencyBean goes back under the extra key intent_params_currency_info_key with
 * RESULT_OK.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyvilio.app.http.api.WalletListApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.ui.adapter.WalletCurrencyAdapter
import com.cyvilio.app.widget.StatusLayout
import com.cyvilio.widget.layout.WrapRecyclerView
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import base.BaseAdapterHost
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import callback.HttpCallback
import okhttp3.Call
import request.HttpRequest2
import action.StatusActions
import base.BaseActivity

/**
 * StatusActions is served through getStatusView, and OnRefreshListener through onRefresh, which
 * initView registers on the refresh layout.
 */
class SelectCurrencyActivity : BaseActivity(), StatusActions, OnRefreshListener {
    companion object {
        @aop.Log
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, SelectCurrencyActivity::class.java)
            // A non-Activity context needs a new task, as in the other launchers.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_select_currency

    /**
     * Views are looked up on first access, so they must not be read before the base class sets the
     * layout. Each is null if its id is absent.
     */
    private val statusLayoutView: StatusLayout? by lazy {
        findViewById(R.id.status_layout)
    }

    private val refreshLayoutView: SmartRefreshLayout? by lazy {
        findViewById(R.id.refresh_layout)
    }

    private val recyclerView: WrapRecyclerView? by lazy {
        findViewById(R.id.rv_currency_list)
    }

    /**
     * Created in initView and null before it, so a load result arriving earlier would be dropped
     * by the safe call.
     */
    private var adapter: WalletCurrencyAdapter? = null

    override fun initView() {
        // Registers the add-address button with the base class's click handling.
        setOnClickListener(
            R.id.btn_add_wallet_address
        )
        refreshLayoutView?.setOnRefreshListener(this)
        adapter = WalletCurrencyAdapter(this).also {
            it.setOnItemClickListener(object : BaseAdapterHost.OnItemClickListener {
                override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                    // getItem may yield null, and a null bean is still sent back, so the caller
                    // must cope with a missing extra.
                    val bean: WalletListApi.CurrencyBean? = adapter?.getItem(position)
                    val intent = Intent()
                    intent.putExtra("intent_params_currency_info_key", bean)
                    // The caller receives RESULT_OK plus the extra, and finishing right away
                    // delivers it.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            })
        }
        recyclerView?.setAdapter(adapter)
    }

    override fun initData() {
        // The first load passes true; pull-to-refresh passes false, so only the first load runs
        // the base onStart.
        loadCurrencies(true)
    }

    /**
     * 加载币种列表
     */
    private fun loadCurrencies(showDialog: Boolean) {
        // showDialog is captured by the anonymous callback, so each request remembers whether it
        // came from the first load or a refresh.
        HttpRequest2(this)
            .api(WalletListApi())
            .request(object : HttpCallback<HttpData<List<WalletListApi.CurrencyBean>>>(this) {
                override fun onSuccess(result: HttpData<List<WalletListApi.CurrencyBean>>) {
                    // Every load, initial or refresh, hands the whole list to setData. Success and
                    // failure both end with finishRefresh on the refresh layout, so the two paths finish
                    // alike.
                    adapter?.setData(result.data)
                    refreshLayoutView?.finishRefresh()
                }

                // Refresh-driven loads skip the base onStart. Only the initial load forwards to it.
                override fun onStart(call: Call?) {
                    if (showDialog)
                        super.onStart(call)
                }

                // super.onFail runs first so the base error handling still happens before the
                // spinner is stopped.
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    refreshLayoutView?.finishRefresh();
                }
            })
    }

    override fun onLeftClick(bar: TitleBar?) {
        onBackPressed()
        finish()
    }

    /**
     * [OnRefreshListener]
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh reuses the same request path as the first load.
        loadCurrencies(false)
    }

    override fun getStatusView(): StatusLayout {
        // Throws if status_layout is missing, because the lazy lookup is nullable but this
        // override is not.
        return statusLayoutView!!
    }

}
