/*
 * Hosts the home screen: four tab fragments in a ViewPager, switched by a RecyclerView bottom
 * navigation bar. Setup fetches user, account and primary-auth info and caches each in MMKV. It
 * also opens or reuses the shared WebSocket and starts a 30-second balance poll via the Runnable.
 * Balance results go to AppCache, and StateCenter is then notified; AmountEvent and
 * BalanceRefreshEvent each trigger another fetch. The tab to show comes from intent extras set by
 * the companion launchers, from saved state, or from navigation taps, and each of these ends up
 * setting the same ViewPager index.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import base.BaseActivity
import base.BaseListFragment
import callback.HttpCallback
import com.cyvilio.app.http.api.AccountInfoApi
import com.cyvilio.app.http.api.AdvanceAuthInfoApi
import com.cyvilio.app.http.api.CheckLoginApi
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.api.LoginApi
import com.cyvilio.app.http.api.PrimaryAuthInfoApi
import com.cyvilio.app.http.api.UserBalanceApi
import com.cyvilio.app.http.api.UserInfoApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.other.AppConfig
import com.cyvilio.app.other.AppResponseDispatcher
import com.cyvilio.app.other.ClickThrottle
import com.cyvilio.app.ui.adapter.NavigationAdapter
import com.cyvilio.app.ui.fragment.AssetsFragment
import com.cyvilio.app.ui.fragment.CurrencyFragment
import com.cyvilio.app.ui.fragment.HomeFragment
import com.cyvilio.app.ui.fragment.QuotesFragment
import com.cyvilio.app.ui.fragment.TransactionsFragment
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.kes.exe.mooex.R
import com.tencent.mmkv.MMKV
import event.AmountEvent
import event.BalanceRefreshEvent
import event.StateCenter
import manager.AppManager
import okhttp3.Call
import pager.TabPagerAdapter
import request.HttpRequest2
import toast.ToastUtils
import websocket.WebSocketClient
import websocket.WebSocketConfig

/**
 *    desc   : 首页界面
 */
class HomeActivity : BaseActivity(), NavigationAdapter.OnItemSelectListener, Runnable, Observer<Boolean?> {

    /**
     * Views are looked up lazily and are nullable, so every use goes through ?. and a missing view
     * just skips the call.
     */
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_home_pager) }
    private val navigationView: RecyclerView? by lazy { findViewById(R.id.rv_home_navigation) }

    private var navigationAdapter: NavigationAdapter? = null
    private var pagerAdapter: TabPagerAdapter<BaseListFragment<*>>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun initData() {
        // The order of addFragment calls fixes the indexes (Home 0, Quotes 1, Transactions 2,
        // Assets 3). It must match the navigation items added in initView and the 0..3 cases in
        // selectFragment and onItemSelected.
        pagerAdapter = TabPagerAdapter<BaseListFragment<*>>(this).apply {
            addFragment(HomeFragment())
            addFragment(QuotesFragment())
            addFragment(TransactionsFragment())
            addFragment(AssetsFragment())
        }.also { viewPager?.adapter = it }
        // The launching intent goes through the same path as later intents, so its
        // KEY_FRAGMENT_CLASS extra picks the first tab.
        onNewIntent(intent)
        requestUserInfo()
        requestAccountInfo()
        requestPrimaryAuthInfo()
        // The activity is the Observer for both events, so onChanged refetches the balance
        // whenever either one fires.
        AmountEvent.observe(this, this)
        BalanceRefreshEvent.observe(this, this)
        connectWebSocket()
        // Starts the polling loop: run() fetches the balance and then reposts itself.
        post(this)

    }

    override fun initView() {
        // Items are added in the same order as the pager fragments, so a navigation position
        // equals a pager index.
        navigationAdapter = NavigationAdapter(this).apply {
            addItem(
                NavigationAdapter.NavigationItem(
                    getString(R.string.home_nav_index),
                    ContextCompat.getDrawable(this@HomeActivity, R.drawable.navigation_home_selector)
                )
            )
            addItem(
                NavigationAdapter.NavigationItem(
                    getString(R.string.home_nav_quotes),
                    ContextCompat.getDrawable(this@HomeActivity, R.drawable.navigation_quotes_selector)
                )
            )
            addItem(
                NavigationAdapter.NavigationItem(
                    getString(R.string.home_nav_transactions),
                    ContextCompat.getDrawable(this@HomeActivity, R.drawable.navigation_transaction_selector)
                )
            )
            addItem(
                NavigationAdapter.NavigationItem(
                    getString(R.string.home_nav_assets),
                    ContextCompat.getDrawable(this@HomeActivity, R.drawable.navigation_assets_selector)
                )
            )
            setListener(this@HomeActivity)
        }.also { navigationView?.adapter = it }
    }

    fun requestAdvanceAuthInfo() {
        HttpRequest2(this).api(AdvanceAuthInfoApi())
            .request(object : HttpCallback<HttpData<AdvanceAuthInfoApi.Bean>>(this) {
                override fun onSuccess(data: HttpData<AdvanceAuthInfoApi.Bean>) {
                }

                override fun onFail(e: Exception?) {
                    // Only failures are reported, as a toast with the exception message.
                    ToastUtils.show(e?.message)
                }
            })
    }

    fun requestAccountInfo() {
        HttpRequest2(this).api(AccountInfoApi())
            .request(object : HttpCallback<HttpData<AccountInfoApi.Bean>>(this) {
                override fun onStart(call: Call?) {

                }

                override fun onSuccess(data: HttpData<AccountInfoApi.Bean>) {
                    // The response body is stored under AppCache's account-info key; onFail does
                    // nothing, so any earlier cached value stays.
                    MMKV.defaultMMKV()!!.encode(AppCache.getAccountInfoKey(), data.data)
                }

                override fun onFail(e: Exception?) {

                }
            })
    }



    fun requestUserInfo() {
        HttpRequest2(this).api(UserInfoApi())
            .request(object : HttpCallback<HttpData<UserInfoApi.Bean>>(this) {
                override fun onStart(call: Call?) {
                }

                override fun onSuccess(data: HttpData<UserInfoApi.Bean>) {
                    // Same caching pattern as requestAccountInfo, under the user-info key.
                    MMKV.defaultMMKV()!!.encode(AppCache.getUserInfoKey(), data.data)
                }

                override fun onFail(e: Exception?) {
                }
            })
    }

    fun requestUserBalance() {
        HttpRequest2(this).api(UserBalanceApi())
            .request(object : HttpCallback<HttpData<List<UserBalanceApi.Bean>>>(this) {
                override fun onStart(call: Call?) {

                }

                override fun onSuccess(data: HttpData<List<UserBalanceApi.Bean>>) {
                    // A null list leaves the cached balances untouched, but StateCenter is still
                    // posted true afterwards.
                    data.data?.let { AppCache.setBalances(it) }
                    StateCenter.post(true)
                }

                override fun onFail(e: Exception?) {

                }
            })
    }

    fun requestPrimaryAuthInfo() {
        HttpRequest2(this).api(PrimaryAuthInfoApi())
            .request(object : HttpCallback<HttpData<PrimaryAuthInfoApi.Bean>>(this) {
                override fun onStart(call: Call?) {
                }

                override fun onSuccess(data: HttpData<PrimaryAuthInfoApi.Bean>) {
                    // Same caching pattern, under the primary-auth key.
                    MMKV.defaultMMKV()!!.encode(AppCache.getPrimaryAuthInfoKey(), data.data)
                }

                override fun onFail(e: Exception?) {

                }
            })
    }

    fun connectWebSocket() {
        val host = AppConfig.hostOr("https://api.exchange.example")
        val home = host.substringAfter("://")

        val homeUrl = MMKV.defaultMMKV()!!.decodeString(AppCache.getUrlDomainKey())
        // The socket is encrypted (wss) whenever the configured host is served over https.
        val wsHomeUrl = "${if (host.startsWith("https")) "wss" else "ws"}://${if (homeUrl.isNullOrEmpty()) home else homeUrl}:8081/"
        // The access token appended to the socket URL comes from the login info cached in MMKV.
        val bean = MMKV.defaultMMKV()!!.decodeParcelable(AppCache.getLoginInfoKey(), LoginApi.Bean::class.java)
        val config = WebSocketConfig().apply {
            mHost = "$wsHomeUrl?accessToken=${bean?.accessToken}"
            // The timeout is 10 * 1000 ms. The heartbeat and reconnect values are in whatever
            // units WebSocketConfig defines.
            mConnectTimeoutMillis = 10 * 1000
            mHeartbeatInterval = 60
            mReconnectFrequency = 40
            mWebSocketEventListener = AppResponseDispatcher()
            mReconnectWhenActiveToggle = true
            mReconnectWhenNetworkToggle = true
        }
        // 判断有没有被初始化过
        var webSocket = WebSocketClient.getInstance()
        // Only the first call creates the client; later calls reuse the singleton and never apply
        // the new config through connect.
        if (webSocket == null) {
            webSocket = WebSocketClient.connect(config)
        }
        // Top and Amount subscriptions are sent only if the socket is already open at this moment.
        // Otherwise it reconnects with the freshly built config, which carries the current cached
        // token, and this method sends no subscriptions on that path.
        if (webSocket.isOpen) {
            val topJson = JsonObject()
            topJson.addProperty("controller", "Top")
            topJson.addProperty("action", "subscribe")
            webSocket.send(topJson.toString())
            //Amount
            val amountJson = JsonObject()
            amountJson.addProperty("controller", "Amount")
            amountJson.addProperty("action", "subscribe")
            webSocket.send(amountJson.toString())
        } else {
            webSocket.reconnect(config)
        }
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig().navigationBarColor(R.color.white)
    }

    override fun onBackPressed() {
        // The first back press only shows the exit hint. A second press that ClickThrottle counts
        // as a double click sends the task to the background and finishes every activity 300 ms
        // later.
        if (!ClickThrottle.isDoubleClick()) {
            ToastUtils.show(R.string.home_exit_hint)
            return
        }
        moveTaskToBack(false)
        // 退出应用
        postDelayed({ AppManager.getInstance().finishAllActivities() }, 300)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Adapters and the navigation listener are detached so the views and adapter no longer
        // point back at this activity.
        viewPager?.adapter = null
        navigationView?.adapter = null
        navigationAdapter?.setListener(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes selectFragment, which reads intent.extras, see the newest intent's data.
        setIntent(intent)
        // If the index resolves to -1, selectFragment ignores it. Before pagerAdapter exists, the
        // let skips this step entirely.
        pagerAdapter?.let { selectFragment(it.getFragmentIndex(getExtra(KEY_FRAGMENT_CLASS))) }
    }

    override fun onChanged(t: Boolean?) {
        requestUserBalance()
    }

    fun onLoginStateChanged(t: Boolean?){
        // Does the same as onChanged: refetches the balance.
        requestUserBalance()
    }

    override fun run() {
        requestUserBalance()
        // Reschedules itself, so the balance is refetched every 30000 ms for as long as the
        // handler keeps running it.
        postDelayed(this, 30000)
    }

    // 选择需要显示的 Fragment
    fun selectFragment(fragmentIndex: Int) {
        // -1 means no matching fragment, so the current tab is left unchanged.
        if (fragmentIndex == -1) {
            return
        }
        when (fragmentIndex) {
            0, 1, 2, 3 -> {
                viewPager?.currentItem = fragmentIndex
                val fragment = pagerAdapter?.getItem(fragmentIndex)
                when (fragment) {
                    is CurrencyFragment -> {
                        val extras = intent.extras
                        // For a CurrencyFragment, the BitData extra, if present, is passed
                        // straight to the fragment.
                        val bitData = extras?.getParcelable<HomeDataApi.BitData>("intent_params_bit_data_info_key")
                        if (bitData != null) {
                            fragment.setBitData(bitData)
                        }
                    }
                    is TransactionsFragment -> {
                        val extras = intent.extras
                        val bitData = extras?.getParcelable<HomeDataApi.BitData>("intent_params_bit_data_info_key")
                        // The type maps to a Transactions page: 3 gives page 0, 1 gives 1, and 2
                        // gives 2; any other value leaves the page as is. The default of 1 applies
                        // only when the key is absent. The companion's launch always writes the
                        // key, 3 by default, so startWithData opens page 0.
                        val index = intent.extras?.getInt("intent_params_bit_data_type_key", 1)
                        if (index != null) {
                            when (index) {
                                3 -> fragment.selectPage(0, bitData)
                                1 -> fragment.selectPage(1, bitData)
                                2 -> fragment.selectPage(2, bitData)
                                else -> { }
                            }
                        }
                    }
                }
                // Setting currentItem here does not go through onItemSelected, so the navigation
                // highlight is synced explicitly.
                navigationAdapter?.setSelectedPosition(fragmentIndex)
            }
            else -> {
                // do nothing
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A bundle without the key yields 0, which selects the home tab.
        val fragmentIndex = savedInstanceState.getInt(KEY_FRAGMENT_INDEX)
        selectFragment(fragmentIndex)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The current pager index is saved so onRestoreInstanceState can reselect the same tab.
        viewPager?.let { outState.putInt(KEY_FRAGMENT_INDEX, it.currentItem) }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onItemSelected(position: Int): Boolean {
        // Returns true for the four known positions to accept the tap; any other position is
        // rejected with false and the pager does not move.
        return when (position) {
            0 -> {
                viewPager?.currentItem = position
                true
            }
            1 -> {
                viewPager?.currentItem = position
                true
            }
            2 -> {
                viewPager?.currentItem = position
                true
            }
            3 -> {
                viewPager?.currentItem = position
                true
            }
            else -> {
                false
            }
        }
    }

    companion object {
        const val KEY_FRAGMENT_INDEX = "fragmentIndex"
        const val KEY_FRAGMENT_CLASS = "fragmentClass"

        @JvmStatic
        fun start(context: Context) {
            launch(context)
        }

        @JvmStatic
        fun startWithFragment(context: Context, fragmentClass: Class<out BaseListFragment<*>>?) {
            launch(context, fragmentClass)
        }

        @JvmStatic
        fun startWithData(context: Context,fragmentClass: Class<out BaseListFragment<*>>?,data: HomeDataApi.BitData?) {
            launch(context, fragmentClass,data)
        }

        /**
         * Every launcher ends here. Defaults open HomeFragment with no BitData and type 3, and all
         * three values are always written as extras.
         */
        @JvmStatic
        fun launch(
            context: Context,
            fragmentClass: Class<out BaseListFragment<*>>? = HomeFragment::class.java,
            data:HomeDataApi.BitData? = null,
            type: Int = 3
        ) {

            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(KEY_FRAGMENT_CLASS, fragmentClass)
            intent.putExtra("intent_params_bit_data_info_key", data)
            intent.putExtra("intent_params_bit_data_type_key",type)
            if (context !is Activity) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
