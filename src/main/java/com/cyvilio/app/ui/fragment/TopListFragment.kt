/*
 * Hosts two child currency list fragments in one container and switches between them with two
 * title views acting as tabs. initView reads the type argument, wires clicks, then adds or reuses
 * both children by tag in a single transaction, and finally shows the change list. Each tab switch
 * runs a new transaction that hides the other child and shows the target, so both children stay
 * added. The two bind methods push lists into the children.
 */
package com.cyvilio.app.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.cyvilio.app.http.api.CurrencyListApi
import com.cyvilio.app.http.api.HomeDataApi
import com.kes.exe.mooex.R
import base.BaseActivity
import base.BaseListFragment

class TopListFragment : BaseListFragment<BaseActivity>() {

    companion object {
        const val TAG_VOL_FRAGMENT = "tag_currency_vol_fragment"
        const val KEY_TOP_TYPE = "key_top_type"
        const val TAG_CHANGE_FRAGMENT = "tag_currency_change_fragment"

        /**
         * The type is stored in the arguments Bundle, and initView reads it back from there.
         */
        fun newInstance(type: Int): TopListFragment {
            return TopListFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_TOP_TYPE, type)
                }
            }
        }
    }

    /**
     * Each view is looked up on first access through the delegates below, so nothing reads them
     * before initView.
     */
    private val gainListTitleProvider = lazy { findViewById<TextView>(R.id.tv_gain_list_title) }
    private val transactionListTitleProvider = lazy {
        findViewById<TextView>(R.id.tv_transaction_list_title)
    }

    /**
     * This default is always replaced in initView.
     */
    private var topType: Int = 1

    private val gainListTitle: TextView? by gainListTitleProvider
    private val transactionListTitle: TextView? by transactionListTitleProvider

    private lateinit var changeFragment: CurrencyListFragment
    private lateinit var volFragment: CurrencyListFragment2

    private var transaction: FragmentTransaction? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_top_list
    }

    override fun initView() {
        // The !! throws only when arguments is null; a Bundle that lacks the key makes getInt
        // return 0.
        topType = arguments?.getInt(KEY_TOP_TYPE)!!
        setOnClickListener(gainListTitle, transactionListTitle)
        attachChildFragments()
        selectTab(TAG_CHANGE_FRAGMENT)
    }

    override fun initData() {
    }

    /**
     * Matching is by view identity, so clicks from any other view are ignored.
     */
    override fun onClick(view: View) {
        when (view) {
            gainListTitle -> {
                selectTab(TAG_CHANGE_FRAGMENT)
            }

            transactionListTitle -> {
                selectTab(TAG_VOL_FRAGMENT)
            }
        }
    }
    private fun attachChildFragments() {
        transaction = childFragmentManager.beginTransaction()

        // Reusing a child the child manager already holds avoids a duplicate, for example after
        // the fragment is recreated; only newly created children receive topType.
        val changeFrag = childFragmentManager.findFragmentByTag(TAG_CHANGE_FRAGMENT)
        changeFragment = if (changeFrag == null) {
            CurrencyListFragment.newInstance(topType)
        } else {
            changeFrag as CurrencyListFragment
        }
        // The isAdded check keeps a reused child from being added a second time.
        if (!changeFragment.isAdded) {
            transaction!!.add(R.id.fragment_container_view, changeFragment, TAG_CHANGE_FRAGMENT)
        }

        val volFrag = childFragmentManager.findFragmentByTag(TAG_VOL_FRAGMENT)
        volFragment = if (volFrag == null) {
            CurrencyListFragment2.newInstance(topType)
        } else {
            volFrag as CurrencyListFragment2
        }
        if (!volFragment.isAdded) {
            transaction!!.add(R.id.fragment_container_view, volFragment, TAG_VOL_FRAGMENT)
        }

        // The commit only schedules the adds, and the show/hide transaction from selectTab is
        // queued after it.
        transaction!!.commit()
    }

    private fun selectTab(tag: String) {
        // Any unknown tag falls back to the change list but leaves the title selection unchanged.
        val targetFragment: Fragment = when (tag) {
            TAG_CHANGE_FRAGMENT -> {
                gainListTitle?.isSelected = true
                transactionListTitle?.isSelected = false
                changeFragment
            }

            TAG_VOL_FRAGMENT -> {
                gainListTitle?.isSelected = false
                transactionListTitle?.isSelected = true
                volFragment
            }

            else -> changeFragment
        }
        transaction = childFragmentManager.beginTransaction()

        // 隐藏其他所有标签页
        if (targetFragment !is CurrencyListFragment) transaction!!.hide(changeFragment)
        if (targetFragment !is CurrencyListFragment2) transaction!!.hide(volFragment)

        // 显示目标标签页
        transaction!!.show(targetFragment)

        transaction!!.commit()
    }

    /**
     * Both children are set only in initView; data that comes before the page is shown is dropped.
     */
    fun bindCurrencyData(tabData: CurrencyListApi.Bean) {
        // Only changeFragment is checked, because attachChildFragments assigns both children
        // before it returns.
        if (!::changeFragment.isInitialized) return
        val gainListData: List<HomeDataApi.BitData> = tabData.change
        changeFragment.showFilteredData(gainListData)
        val transactionListData: List<HomeDataApi.BitData> = tabData.vol
        volFragment.updateList(transactionListData)
    }

    fun bindTopData(topData: HomeDataApi.TopData) {
        if (!::changeFragment.isInitialized) return
        // A null list leaves that child as it was, whereas bindCurrencyData always passes both
        // lists.
        topData.changeList?.let { changeFragment.showFilteredData(it) }
        topData.volList?.let { volFragment.updateList(it) }
    }
}
