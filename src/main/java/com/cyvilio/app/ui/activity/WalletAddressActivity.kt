/*
 * Shows the user's saved wallet addresses from BankListApi and lets the user add one, delete one,
 * or, in select mode, pick one to return to the caller. start puts the select flag in the intent,
 * and initView reads it and passes it to the adapter's setExpandedState before registering the
 * delete and select child listeners. initData loads the list with the base loading indicator.
 * onResume, pull-to-refresh and a successful delete reload it without the indicator, and the end
 * of every load stops the refresh animation. Selecting returns RESULT_OK with the chosen Bean and
 * finishes the activity.
 */
package com.cyvilio.app.ui.activity

import base.BaseAdapterHost
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import aop.Log
import base.BaseActivity
import com.cyvilio.app.http.api.BankDelApi
import com.cyvilio.app.http.api.BankListApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.ui.adapter.WalletAddressAdapter
import com.cyvilio.app.ui.popup.ConfirmCenterPopupView
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import decoration.LinearDividerDecoration
import callback.HttpCallback
import request.HttpRequest2
import okhttp3.Call
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import toast.ToastUtils

class WalletAddressActivity : BaseActivity(), OnRefreshListener {

    companion object {

        /**
         * Intent extra that turns on select mode; start stores false unless the caller asks for
         * select mode.
         */
        const val KEY_IS_SELECT = "is_select"

        @Log
        @JvmOverloads
        fun start(context: Context, isSelect: Boolean = false) {
            val intent = Intent(context, WalletAddressActivity::class.java)
            intent.putExtra(KEY_IS_SELECT, isSelect)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }

    private val refreshLayout: SmartRefreshLayout?
            by lazy { findViewById(R.id.refresh_layout) }
    private val recyclerView: RecyclerView?
            by lazy { findViewById(R.id.rv_wallet_address) }
    private val addButton: AppCompatButton?
            by lazy { findViewById(R.id.btn_add_wallet_address) }

    private var adapter: WalletAddressAdapter? = null
    private var isSelect = false

    override fun getLayoutId(): Int {
        return R.layout.activity_wallet_address
    }

    override fun initView() {

        // Read before the adapter is built, because setExpandedState takes this value.
        isSelect = intent.getBooleanExtra(KEY_IS_SELECT, false)

        // Routes taps on the add button to onClick.
        setOnClickListener(R.id.btn_add_wallet_address)

        WalletAddressAdapter(this)
            .apply {
                setExpandedState(isSelect)
                setOnItemChildClickListener(
                    R.id.iv_wallet_del,
                    DeleteClickListener(this, this@WalletAddressActivity)
                )

                setOnItemChildClickListener(
                    R.id.tv_select,
                    SelectItemListener(this)
                )
            }.apply {
                adapter = this
            }

        recyclerView?.adapter = adapter


        refreshLayout?.apply {
            setOnRefreshListener(this@WalletAddressActivity)
        }

        //分割线
        recyclerView?.addItemDecoration(
            LinearDividerDecoration(
                this@WalletAddressActivity, 1, 0, 0
            ).apply {
                setDrawable(R.drawable.common_transparent_3dp_divider_line)
            }
        )

    }

    override fun initData() {
        loadAddresses(true)
    }

    /**
     * Calls super first so the base class still handles its own clicks.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btn_add_wallet_address -> {
                AddWalletAddressActivity.start(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadAddresses(false)
    }

    /**
     * isLoading controls only whether the base onStart runs, and only the initData call passes
     * true. onEnd always runs its super call and finishRefresh, so a pull-to-refresh stops
     * spinning whether the request succeeds or fails.
     */
    private fun loadAddresses(isLoading: Boolean) {
        HttpRequest2(this)
            .api(BankListApi())
            .request(object : HttpCallback<HttpData<List<BankListApi.Bean>>>(this) {
                override fun onStart(call: Call?) {
                    if (isLoading) {
                        super.onStart(call)
                    }
                }

                override fun onSuccess(data: HttpData<List<BankListApi.Bean>>) {
                    adapter?.setData(data.data)
                }

                override fun onEnd(call: Call?) {
                    super.onEnd(call)
                    refreshLayout?.finishRefresh()
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadAddresses(false)
    }

    override fun onLeftClick(bar: TitleBar?) {
        onBackPressed()
        finish()
    }

    /**
     * Before deleting, shows a confirm popup titled with common_tip. The item at the clicked
     * position is looked up only when the user confirms, and is then passed to the activity's
     * private deleteAddress. A nested class may call that private member.
     */
    class DeleteClickListener(
        private val adapter: WalletAddressAdapter,
        private val activity: WalletAddressActivity
    ) : BaseAdapterHost.OnItemChildClickListener {
        override fun onItemChildClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            val builder = XPopup.Builder(adapter.context)
            val popupView = ConfirmCenterPopupView(adapter.context)
            popupView.setTitle(adapter.getString(R.string.common_tip))
            popupView.setContent(adapter.getString(R.string.common_del_tip))
            popupView.setConfirmListener {
                activity.deleteAddress(adapter.getItem(position))
            }
            // Gives the directly shown popup the settings of a new XPopup.Builder.
            popupView.popupInfo = builder.popupInfo
            popupView.show()
        }
    }

    /**
     * Sends the tapped Bean back under "intent_params_wallet_info_key" with RESULT_OK and closes
     * the screen. It assumes the adapter's context is a BaseActivity.
     */
    class SelectItemListener(
        private val adapter: WalletAddressAdapter
    ) : BaseAdapterHost.OnItemChildClickListener {
        override fun onItemChildClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            val mItemBean = adapter.getItem(position) as BankListApi.Bean
            val mIntent = Intent().apply {
                this.putExtra("intent_params_wallet_info_key", mItemBean)
            }
            (adapter.context as BaseActivity).setResult(Activity.RESULT_OK, mIntent)
            (adapter.context as BaseActivity).finish()
        }

    }

    /**
     * Sends the address id through BankDelApi.withId. On success it shows a toast and reloads the
     * list without the loading indicator, so the deleted row disappears.
     */
    private fun deleteAddress(mItemBean: BankListApi.Bean) {
        HttpRequest2(this)
            .api(BankDelApi().apply { this.withId(mItemBean.id) })
            .request(object : HttpCallback<HttpData<Void>>(this) {
                override fun onSuccess(data: HttpData<Void>) {
                    ToastUtils.show(R.string.common_del_success_text)
                    loadAddresses(false)
                }
            })
    }
}
