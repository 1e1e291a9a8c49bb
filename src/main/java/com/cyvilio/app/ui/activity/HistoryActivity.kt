/*
 * Shows recharge and withdrawal history as two pages of a ViewPager, with a DslTabLayout above
 * them. Callers pass a fragment class in the Intent. onNewIntent, which initData also calls on
 * launch, asks the adapter for that class's index and moves the pager to it. Tab taps reach the
 * pager through the same selectTab method. The current page index is saved into the instance state
 * and reapplied on restore.
 */
package com.cyvilio.app.ui.activity

import pager.TabPagerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import annotations.Route
import base.BaseActivity
import base.BaseListFragment
import com.angcyo.tablayout.DslTabLayout
import com.cyvilio.app.ui.fragment.RechargeRecordFragment
import com.cyvilio.app.ui.fragment.WithdrawRecordFragment
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import aop.Log

class HistoryActivity : BaseActivity() {

    companion object {
        const val KEY_FRAGMENT_INDEX = "intent_key_history_fragment_index"
        const val KEY_FRAGMENT_CLASS = "intent_key_history_fragment_class"

        @Route
        @Log
        fun start(context: Context) {
            // With the default class this opens the recharge record page.
            startWithFragment(context)
        }

        /**
         * 根据fragment class 跳转[HistoryActivity]
         * @param fragmentClazz Fragment Class
         */
        @Route
        @Log
        fun startWithFragment(
            context: Context,
            fragmentClazz: Class<out BaseListFragment<*>>? = RechargeRecordFragment::class.java
        ) {
            val intent = Intent(context, HistoryActivity::class.java)
            // A Class object is Serializable, so it can be stored as an Intent extra.
            intent.putExtra(KEY_FRAGMENT_CLASS, fragmentClazz)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val tabLayout: DslTabLayout? by lazy { findViewById(R.id.rv_history_tab) }
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_history_pager) }

    private var mPagerAdapter: TabPagerAdapter<BaseListFragment<*>>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_history
    }

    override fun initView() {
        // The order of addFragment calls sets the page indices: 0 is recharge records and 1 is
        // withdrawal records, matching the indices that selectTab accepts.
        mPagerAdapter = TabPagerAdapter<BaseListFragment<*>>(this).apply {
            this.addFragment(RechargeRecordFragment.newInstance(), getString(R.string.bar_recharge_record_text))
            this.addFragment(WithdrawRecordFragment.create(), getString(R.string.bar_withdraw_record_text))
        }
        viewPager?.adapter = mPagerAdapter

        tabLayout?.configTabLayoutConfig {
            // Only the first selected index is used, since each tap selects a single tab.
            this.onSelectIndexChange = { _, selectIndexList, _, _ ->
                selectTab(selectIndexList.first())
            }
        }
        // The delegate keeps the pager position and the tab selection in step.
        viewPager?.let { ViewPager1Delegate.install(it, tabLayout) }
    }

    override fun onLeftClick(bar: TitleBar?) {
        onBackPressed()
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Nothing happens while the adapter is still null.
        mPagerAdapter?.let {
            val fragmentClazz = getExtra<Class<out BaseListFragment<*>>>(
                KEY_FRAGMENT_CLASS
            )
            // getFragmentIndex turns the class from the Intent into a page index. A result of -1
            // is discarded by selectTab.
            selectTab(it.getFragmentIndex(fragmentClazz))
        }
    }

    override fun initData() {
        // Passes the launch Intent through the same path that later Intents take, so the requested
        // page is selected on first open.
        onNewIntent(intent)
    }

    /**
     * 根据索引选中[viewPager]的页面
     * @param index ，0 ，充值记录；1  提现记录
     */
    private fun selectTab(index : Int) {
        // Only 0 and 1 move the pager. For example, -1 or 2 leaves the current page unchanged.
        if (index == -1) {
            //ignore
        } else {
            if (index == 0 || index == 1) {
                viewPager?.currentItem = index
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent, which selects the recharge page.
        selectTab(savedInstanceState.getInt(KEY_FRAGMENT_INDEX))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The index is saved only when the pager view was found.
        viewPager?.let { outState.putInt(KEY_FRAGMENT_INDEX, it.currentItem) }
    }
}
