/*
 * Shows a deposit screen that loads recharge methods from the server and, for a chosen currency,
 * shows which of the ERC20, TRC20 and BEP20 chains it supports. loadRechargeMethods stores the
 * first method and applies its first currency. applyCurrency filters the chain views and may call
 * selectChainByName, which goes through selectChain. selectChain marks one chain view selected,
 * writes that chain's address from the method's setting and redraws the QR code. The selected
 * flags of the three chain views and the address text are the shared state these steps read back,
 * and the currency popup is cached until new methods arrive.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import aop.Log
import aop.SingleClick
import base.BaseActivity
import com.cyvilio.app.bean.CurrencyBean
import com.cyvilio.app.http.api.RechargeMethodApi
import com.cyvilio.app.http.api.UserBalanceApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.ui.fragment.RechargeRecordFragment
import com.cyvilio.app.ui.popup.SelectCurrencyBottomPopupView
import com.cyvilio.widget.layout.SettingBar
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.lxj.xpopup.XPopup
import callback.HttpCallback
import imaging.createQrCode
import request.HttpRequest2
import toast.ToastUtils
import util.ClipboardUtils

class RechargeActivity : BaseActivity() {

    /**
     * Each view is found lazily on first access and the result is kept, so none may be read before
     * the layout from getLayoutId is in place. Every use goes through a null check and skips the
     * work when the view is absent.
     */
    private val currencyBar: SettingBar? by lazy { findViewById(R.id.bar_currency_type) }
    private val mainChainTitleBar: SettingBar? by lazy { findViewById(R.id.tv_select_main_chain_title) }
    private val qrCodeView: ImageView? by lazy { findViewById(R.id.iv_qr_code) }
    private val erc20View: TextView? by lazy { findViewById(R.id.tv_chain_erc20) }
    private val trc20View: TextView? by lazy { findViewById(R.id.tv_chain_trc20) }
    private val bep20View: TextView? by lazy { findViewById(R.id.tv_chain_bep20) }
    private val urlTitleView: TextView? by lazy { findViewById(R.id.tv_recharge_url_title) }
    private val rechargeUrlBar: SettingBar? by lazy { findViewById(R.id.tv_recharge_url) }
    private val rechargeTipsView: TextView? by lazy { findViewById(R.id.tv_recharge_tips) }
    private val contactTipsView: TextView? by lazy { findViewById(R.id.tv_contact_tips) }

    private var selectedCurrency: CurrencyBean? = null
    private var currencyPopup: SelectCurrencyBottomPopupView? = null
    /**
     * First entry of the server's list: chains maps a currency name to its chain names, and
     * setting holds one address per chain. It stays null until a successful answer with a
     * non-empty list.
     */
    private var rechargeMethod: RechargeMethodApi.Bean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge
    }

    /**
     * ERC20 is marked before the request so one chain is selected from the start; rechargeMethod
     * is still null here, so the address is set from a null setting.
     */
    override fun initData() {
        erc20View?.let {
            selectChain(it.id)
        }
        loadRechargeMethods()
    }

    override fun initView() {
        setOnClickListener(
            R.id.bar_currency_type,
            R.id.tv_chain_erc20,
            R.id.tv_chain_trc20,
            R.id.tv_chain_bep20,
            R.id.tv_contact_tips
        )

        contactTipsView?.paint?.let {
            it.flags = Paint.UNDERLINE_TEXT_FLAG
            it.isAntiAlias = true
        }

        // Tapping the right side of the address bar copies its current text and confirms with a
        // toast.
        rechargeUrlBar?.rightView?.setOnClickListener {
            ClipboardUtils.copy(
                (rechargeUrlBar?.getRightText()).toString(),
                this,
                null
            )
            ToastUtils.show(getString(R.string.share_platform_copy_hint))
        }
    }

    @SingleClick
    override fun onClick(view: View) {
        // The three chain views share selectChain, which tells them apart by the id passed in.
        when (view.id) {
            R.id.bar_currency_type -> showCurrencyPopup()
            R.id.tv_chain_erc20 -> selectChain(view.id)
            R.id.tv_chain_trc20 -> selectChain(view.id)
            R.id.tv_chain_bep20 -> selectChain(view.id)
            R.id.tv_contact_tips -> OnlineCustomActivity.start(this)
        }
    }

    override fun onRightClick(bar: TitleBar?) {
        HistoryActivity.startWithFragment(this, RechargeRecordFragment::class.java)
    }

    override fun onLeftClick(bar: TitleBar?) {
        onBackPressed()
        finish()
    }

    private fun showCurrencyPopup() {
        // The popup is built once, and its list comes from the recharge methods held at first
        // open; a later load of the methods has it built again.
        if (currencyPopup == null) {
            val popup = SelectCurrencyBottomPopupView(this)
            popup.withDataList(buildCurrencyList())
            popup.itemSelectListener = { item, _ ->
                if (item.currency != null) {
                    selectedCurrency = CurrencyBean(0.0, item.currency!!)
                    applyCurrency(selectedCurrency!!)
                }
            }
            currencyPopup = popup
        }

        XPopup.Builder(this).asCustom(currencyPopup).show()
    }

    /**
     * For example, with chains {"USDT": ["TRC20", "ERC20"], "BTC": []}, applying "USDT" gives
     * [TRC20, ERC20], so BEP20 is hidden. Applying "BTC" gives an empty list and takes the contact
     * branch below. A null bean clears selectedCurrency and changes nothing on screen.
     */
    private fun applyCurrency(currencyBean: CurrencyBean?) {
        selectedCurrency = currencyBean
        val bean = currencyBean ?: return
        currencyBar?.setRightText(bean.type)
        urlTitleView?.text = bean.type + getString(R.string.address)

        val chainMethod = rechargeMethod ?: return
        val availableChains = ArrayList<String>()
        val chainMap = chainMethod.chains
        if (!chainMap.isNullOrEmpty()) {
            // Only the key equal to the currency's type adds chains; a missing, null or empty
            // entry leaves the list empty.
            for (chainName in chainMap.keys) {
                if (chainName != bean.type) continue
                chainMap[chainName]?.takeIf { it.isNotEmpty() }?.let {
                    availableChains.addAll(it)
                }
            }
        }

        erc20View?.visibility = if ("ERC20" in availableChains) View.VISIBLE else View.GONE
        trc20View?.visibility = if ("TRC20" in availableChains) View.VISIBLE else View.GONE
        bep20View?.visibility = if ("BEP20" in availableChains) View.VISIBLE else View.GONE

        // No chain for this currency: the address is cleared, the QR image is rebuilt from empty
        // content and the user is pointed to customer support instead of the recharge tips.
        if (availableChains.isEmpty()) {
            rechargeUrlBar?.setRightText("")
            showQrCode("", 0)
            setOnClickListener(R.id.tv_contact_tips)
            contactTipsView?.visibility = View.VISIBLE
            rechargeTipsView?.visibility = View.GONE
            return
        }

        contactTipsView?.visibility = View.GONE
        rechargeTipsView?.visibility = View.VISIBLE

        // Switch to the first available chain when a hidden chain is still selected or no address is shown
        val hiddenChainSelected =
            listOf(erc20View, trc20View, bep20View).any { it != null && it.visibility != View.VISIBLE && it.isSelected }
        // In the USDT example, if BEP20 was still selected it is now hidden, so TRC20 is selected
        // as the first listed chain. If ERC20 is selected and an address is shown, nothing
        // changes.
        if (hiddenChainSelected || rechargeUrlBar?.getRightText().isNullOrEmpty()) {
            selectChainByName(availableChains.first())
        }
    }

    private fun loadRechargeMethods() {
        HttpRequest2(this)
            .api(RechargeMethodApi())
            .request(object : HttpCallback<HttpData<List<RechargeMethodApi.Bean>>>(this) {
                // Only the first method is kept; an empty or null list keeps the previous method
                // and popup.
                override fun onSuccess(data: HttpData<List<RechargeMethodApi.Bean>>) {
                    if (!data.data.isNullOrEmpty()) {
                        rechargeMethod = data.data?.get(0)
                        // A currency popup opened before this answer is made again with its list.
                        currencyPopup = null
                    }
                    rechargeMethod?.let { method ->
                        if (!method.chains.isNullOrEmpty()) {
                            // The first key in the map's iteration order becomes the starting
                            // currency; chains is known to be non-empty here, so next() has an
                            // element.
                            val firstCurrency = method.chains?.keys?.iterator()?.next()
                            applyCurrency(CurrencyBean(0.0, firstCurrency!!))
                        }
                    }
                }
            })
    }

    private fun showQrCode(content: String, size: Int) {
        // The content is always drawn as a 600 by 600 bitmap.
        val qrBitmap = createQrCode(content, null, 600, 600)
        qrCodeView?.setImageBitmap(qrBitmap)
    }

    /**
     * One item per currency key, with an empty spot and icon id 0. The list is empty when there is
     * no method or its chains map is empty.
     */
    private fun buildCurrencyList(): ArrayList<UserBalanceApi.Bean> {
        return ArrayList<UserBalanceApi.Bean>().apply {
            rechargeMethod?.chains?.takeIf { it.isNotEmpty() }?.keys?.forEach { currencyName ->
                UserBalanceApi.Bean().apply {
                    currency = currencyName
                    spot = ""
                    iconId = 0
                }.also(::add)
            }
        }
    }

    /**
     * Each chain view is selected exactly when its id equals resId, so the others lose their
     * selection. Only the matching view writes its address and redraws the QR. An id matching none
     * of them deselects all three and leaves the address as it was.
     */
    private fun selectChain(resId: Int) {
        erc20View?.let {
            it.isSelected = resId == it.id
            if (it.isSelected) {
                rechargeUrlBar?.setRightText(rechargeMethod?.setting?.ERC20)
                showQrCode((rechargeUrlBar?.getRightText()).toString(), 0)
            }
        }
        trc20View?.let {
            it.isSelected = resId == it.id
            if (it.isSelected) {
                rechargeUrlBar?.setRightText(rechargeMethod?.setting?.TRC20)
                showQrCode((rechargeUrlBar?.getRightText()).toString(), 0)
            }
        }
        bep20View?.let {
            it.isSelected = resId == it.id
            if (it.isSelected) {
                rechargeUrlBar?.setRightText(rechargeMethod?.setting?.BEP20)
                showQrCode((rechargeUrlBar?.getRightText()).toString(), 0)
            }
        }
    }

    private fun selectChainByName(chainName: String) {
        // Names other than these three select nothing.
        when (chainName) {
            "ERC20" -> erc20View?.let { selectChain(it.id) }
            "TRC20" -> trc20View?.let { selectChain(it.id) }
            "BEP20" -> bep20View?.let { selectChain(it.id) }
        }
    }

    companion object {
        @Log
        fun launch(context: Context) {
            Intent(context, RechargeActivity::class.java).apply {
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }.let(context::startActivity)
        }
    }
}
