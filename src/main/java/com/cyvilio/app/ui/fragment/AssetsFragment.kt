/*
 * Shows the user's asset balances as a list under a header with a total value, today's income and
 * income rate, and membership details, and lets the user mask all amounts. Three requests feed it:
 * the balance list sets the adapter data and totalBalance, the daily stat request sets
 * statBalance, and the account request is written to MMKV. Both the balance and stat responses end
 * in updateStatViews, which reads totalBalance and statBalance, so whichever response arrives last
 * decides the income figures. Account views are redrawn only from the MMKV copy, so the cached
 * value shows until a fresh one is stored.
 */
package com.cyvilio.app.ui.fragment

import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import aop.Log
import base.BaseActivity
import base.BaseListFragment
import com.cyvilio.app.http.api.AccountInfoApi
import com.cyvilio.app.http.api.UserBalanceApi
import com.cyvilio.app.http.api.UserStatBalanceApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.activity.MiningActivity
import com.cyvilio.app.ui.activity.RechargeActivity
import com.cyvilio.app.ui.activity.WithdrawActivity
import com.cyvilio.app.ui.adapter.UserBalanceAdapter
import com.cyvilio.widget.layout.WrapRecyclerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.math.BigDecimal
import java.math.RoundingMode
import callback.HttpCallback
import okhttp3.Call
import request.HttpRequest2
import androidx.core.content.res.ResourcesCompat
import format.DecimalFormatter

class AssetsFragment : BaseListFragment<BaseActivity>(), OnRefreshListener {
    companion object {
        @Log
        fun newInstance(): AssetsFragment {
            return AssetsFragment()
        }
    }

    private val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById(R.id.refresh_layout)
    }

    private val assetList: WrapRecyclerView? by lazy {
        findViewById(R.id.rv_asset_list)
    }

    private val totalAmountView: TextView? by lazy {
        findViewById(R.id.tv_total_amount)
    }

    private val todayIncomeView: TextView? by lazy {
        findViewById(R.id.tv_today_income)
    }

    private val todayIncomeRateView: TextView? by lazy {
        findViewById(R.id.tv_today_income_rate)
    }

    private val vipView: TextView? by lazy {
        findViewById(R.id.tv_vip)
    }

    private val scoreView: TextView? by lazy {
        findViewById(R.id.tv_score)
    }

    private val updateView: TextView? by lazy {
        findViewById(R.id.tv_update)
    }

    private val vipLowView: TextView? by lazy {
        findViewById(R.id.tv_vip_low)
    }

    private val vipHeightView: TextView? by lazy {
        findViewById(R.id.tv_vip_height)
    }

    private val downloadProgress: LinearProgressIndicator? by lazy {
        findViewById(R.id.pb_download)
    }

    /**
     * Created in initView; the request callbacks use it only through ?. and skip it while it is
     * still null.
     */
    private var adapter: UserBalanceAdapter? = null
    /**
     * Shared mask flag: true shows real numbers, false shows asterisks in the header and every
     * list item.
     */
    private var eyeVisible: Boolean = false
    /**
     * Sum of price times spot over the last balance response. It stays 0.0 until that response
     * arrives, and that is also what the withdraw button passes on.
     */
    private var totalBalance = 0.0
    private var todayIncome: Double = 0.0
    private var todayIncomeRate: Double = 0.0
    /**
     * Last daily-stat response. It stays null until loadStatBalance succeeds, and updateStatViews
     * then takes the no-top-up branch.
     */
    private var statBalance: UserStatBalanceApi.Bean? = null

    override fun getLayoutId(): Int = R.layout.fragment_assets

    /**
     * The first balance load shows the base loading indicator; the account views are filled from
     * the cached MMKV value before any fresh request returns.
     */
    override fun initData() {
        loadBalances(true)
        loadStatBalance()
        updateAccountViews()
    }

    override fun initView() {
        refreshLayout?.setOnRefreshListener(this)
        // Pull-to-refresh only; the balance list is loaded as one page.
        refreshLayout?.setEnableLoadMore(false)

        adapter = UserBalanceAdapter(requireContext())
        assetList?.let { list ->
            val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            val drawable = ResourcesCompat.getDrawable(
                list.resources,
                R.drawable.common_transparent_5dp_divider_line, null
            )
            if (drawable != null) {
                itemDecoration.setDrawable(drawable)
            }
            list.addItemDecoration(itemDecoration)
            list.setAdapter(adapter)

            // The header's own total, income and rate views are looked up from the header below
            // and shadow the lazy fields of the same names inside this block.
            val header = list.addHeaderView(R.layout.view_header_assets)

            val eyeView: ImageView? = header.findViewById(R.id.iv_switch_visible)
            val totalAmountView = header.findViewById<TextView>(R.id.tv_total_amount)
            val todayIncomeView = header.findViewById<TextView>(R.id.tv_today_income)
            val todayIncomeRateView = header.findViewById<TextView>(R.id.tv_today_income_rate)

            eyeView?.let {
                // The initial flag comes from the icon's selected state in the layout rather than
                // being forced.
                eyeVisible = it.isSelected
                it.setOnClickListener {
                    // 状态取反
                    eyeView.isSelected = !eyeView.isSelected
                    eyeVisible = eyeView.isSelected
                    // 查看选中状态决定密文还是明文
                    totalAmountView.text = if (eyeVisible) {
                        BigDecimal(totalBalance.toString()).setScale(2, RoundingMode.HALF_UP)
                            .toString()
                    } else {
                        "****"
                    }

                    todayIncomeView.text = if (eyeVisible) {
                        DecimalFormatter.format(todayIncome, 2)
                    } else {
                        "****"
                    }
                    todayIncomeRateView.text = if (eyeVisible) {
                        "${DecimalFormatter.format(todayIncomeRate, 2)}%"
                    } else {
                        "****%"
                    }

                    // Each item holds its own isShowAmount, so the flag is copied to every row and
                    // each row is redrawn.
                    adapter?.let { a ->
                        val count = a.data.size
                        for (idx in 0 until count) {
                            val item = a.data[idx]
                            item.isShowAmount = eyeVisible
                            a.notifyItemChanged(idx)
                        }
                    }
                }
            }

            header.findViewById<TextView>(R.id.tv_recharge).setOnClickListener {
                RechargeActivity.launch(requireContext())
            }
            // Passes totalBalance as computed by the last balance response.
            header.findViewById<TextView>(R.id.tv_withdraw).setOnClickListener {
                WithdrawActivity.start(requireContext(), totalBalance)
            }
        }
    }

    override fun isTitleBarVisible(): Boolean {
        return true
    }

    override fun onRightClick(titleBar: TitleBar?) {
        MiningActivity.start(requireContext())
    }

    /**
     * Reloads only the balances; the stat request is not repeated here.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadBalances(false)
    }

    /**
     * Runs on every return to the screen, without the loading indicator, and also fetches fresh
     * account info.
     */
    override fun onResume() {
        super.onResume()
        loadBalances(false)
        loadAccountInfo()
    }

    /**
     *  用户账户信息
     */
    private fun loadAccountInfo() {
        HttpRequest2(this)
            .api(AccountInfoApi())
            .request(object : HttpCallback<HttpData<AccountInfoApi.Bean>>(this) {
                // Empty overrides keep the base callback's onStart and onFail from running for
                // this request.
                override fun onStart(call: Call?) {
                }

                override fun onFail(e: Exception?) {
                }

                // The bean is stored in MMKV first, because updateAccountViews reads only from
                // there.
                override fun onSuccess(result: HttpData<AccountInfoApi.Bean>) {
                    MMKV.defaultMMKV().encode(
                        AppCache.getAccountInfoKey(),
                        result.data
                    )
                    updateAccountViews()
                }
            })
    }

    /**
     *  用户资产列表
     */
    private fun loadBalances(showLoading: Boolean) {
        HttpRequest2(this)
            .api(UserBalanceApi())
            .request(object : HttpCallback<HttpData<MutableList<UserBalanceApi.Bean>>>(this) {
                // The base onStart runs only when showLoading is true, which is on the first load
                // from initData; refresh and resume pass false.
                override fun onStart(call: Call?) {
                    if (showLoading) {
                        super.onStart(call)
                    }
                }

                override fun onFail(e: Exception?) {
                    // finishRefresh stops the pull indicator on failure as well as on success.
                    super.onFail(e)
                    refreshLayout?.finishRefresh()
                }

                override fun onSuccess(result: HttpData<MutableList<UserBalanceApi.Bean>>) {
                    // The list is cached in AppCache only when data is non-null; a null list still
                    // clears the adapter.
                    result.data?.let { AppCache.setBalances(it) }
                    adapter?.clear()
                    // Each item gets the current mask flag before setData, so new rows match the
                    // header's state.
                    for (index in 0 until (result.data?.size ?: 0)) {
                        result.data!![index].isShowAmount = eyeVisible
                    }
                    adapter?.setData(result.data)
                    refreshLayout?.finishRefresh()

                    // Reset before summing so repeated loads do not add up.
                    totalBalance = 0.0
                    result.data?.forEach {
                        val price = it.price?.toDouble()
                        // A missing price or spot counts as 0.0; price "2" and spot "3.5" add 7.0.
                        val value = it.spot?.toDouble()?.let { spot -> price?.times(spot) } ?: 0.0
                        totalBalance += value
                    }

                    findViewById<TextView>(R.id.tv_total_amount)?.text = if (eyeVisible) {
                        // The double is passed through toString so rounding applies to the decimal
                        // shown, not its binary form: 1.005 becomes "1.005" and then 1.01.
                        BigDecimal(totalBalance.toString()).setScale(2, RoundingMode.HALF_UP)
                            .toString()
                    } else {
                        "****"
                    }

                    // Income depends on the new total, so the stat views are recomputed after
                    // every balance load.
                    updateStatViews()
                }
            })
    }

    /**
     *  获取本日盈亏
     */
    private fun loadStatBalance() {
        // Runs only from initData, so the daily figures come from a single fetch per view setup.
        HttpRequest2(this)
            .api(UserStatBalanceApi())
            .request(object :
                HttpCallback<HttpData<UserStatBalanceApi.Bean>>(this) {
                override fun onStart(call: Call?) {
                }

                override fun onFail(e: Exception?) {
                }

                override fun onSuccess(result: HttpData<UserStatBalanceApi.Bean>) {
                    // Redraws at once; if balances have not arrived yet, totalBalance is still 0.0
                    // in this calculation.
                    statBalance = result.data
                    updateStatViews()
                }
            })
    }

    private fun updateAccountViews() {
        // A missing cached bean returns early and leaves the views unchanged.
        val info = MMKV.defaultMMKV().decodeParcelable(
            AppCache.getAccountInfoKey(),
            AccountInfoApi.Bean::class.java
        ) ?: return
        vipView?.text = info.grade
        scoreView?.text = "${getString(R.string.common_score)}${info.credit}"
        vipLowView?.text = info.grade
        vipHeightView?.text = info.nextGrade
        updateView?.text =
            getString(
                R.string.common_update_vip,
                info.nextTopUpAmount
            )
        val temp = info.nextPercent?.toInt() ?: 0
        // A zero percentage is drawn as 2, so the bar is never shown empty. toInt truncates, and
        // a missing value counts as zero.
        val progress = if (temp == 0) {
            2
        } else {
            temp
        }
        // The two-argument setProgress, which animates, needs API 24; older devices set the value
        // directly.
        if (Build.VERSION.SDK_INT >= 24) {
            downloadProgress?.setProgress(progress, true)
        } else {
            downloadProgress?.setProgress(progress)
        }
    }

    private fun updateStatViews() {
        val stat = statBalance
        // With no stats, or when top-up plus yBalance is below 0.0001, income and rate are shown
        // as zero; the threshold also keeps the rate's divisor away from zero. If stat is present,
        // the !! operators need totalTopUp and yBalance to be non-null, and a null one throws.
        if (stat == null || stat.totalTopUp!! + stat.yBalance!! < 0.0001) {
            //没有充值过，不统计
            todayIncome = 0.0
            todayIncomeRate = 0.0
            totalAmountView?.text = if (eyeVisible) {
                BigDecimal(totalBalance.toString()).setScale(2, RoundingMode.HALF_UP).toString()
            } else {
                "****"
            }

            todayIncomeView?.text = if (eyeVisible) {
                DecimalFormatter.format(todayIncome, 2)
            } else {
                "****"
            }

            todayIncomeRateView?.text = if (eyeVisible) {
                "${DecimalFormatter.format(todayIncomeRate, 2)}%"
            } else {
                "****%"
            }
            return
        }

        // Income is the current total minus all top-ups, plus all withdrawals, minus yBalance.
        val totalBalanceWithoutTopUp = totalBalance - stat.totalTopUp!!
        todayIncome =
            totalBalanceWithoutTopUp + stat.totalWithdraw!! - stat.yBalance!!

        // Divisor for the rate. Example: total 130, top-up 20, withdraw 5, yBalance 100 gives an
        // income of 15 and a divisor of 120.
        val balanceAmount = stat.totalTopUp!! + stat.yBalance!!

        // Continuing the example, 15 / 120 * 100 gives 12.5, shown as 12.50%.
        todayIncomeRate = todayIncome / balanceAmount * 100.0

        totalAmountView?.text = if (eyeVisible) {
            BigDecimal(totalBalance.toString()).setScale(2, RoundingMode.HALF_UP).toString()
        } else {
            "****"
        }

        todayIncomeView?.text = if (eyeVisible) {
            // This path shows four decimals, while the no-top-up branch and the eye toggle show
            // two.
            DecimalFormatter.format(todayIncome, 4)
        } else {
            "****"
        }

        todayIncomeRateView?.text = if (eyeVisible) {
            "${DecimalFormatter.format(todayIncomeRate, 2)}%"
        } else {
            "****%"
        }
    }
}
