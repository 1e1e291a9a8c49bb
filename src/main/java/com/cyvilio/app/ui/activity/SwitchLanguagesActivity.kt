/*
 * Shows every CountryLocale constant as a selectable language and switches the app language when
 * one is tapped. initView wires the LanguageAdapter and pull-to-refresh, and initData fills the
 * list from buildLanguageList; onRefresh rebuilds the same list after a short delay. A tap stores
 * the chosen language name in MMKV, asks LocaleUtils to apply the locale, and only when that
 * succeeds closes all activities through AppManager and restarts from the splash screen.
 */
package com.cyvilio.app.ui.activity

import base.BaseAdapterHost
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.cyvilio.app.bean.LanguageBean
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.adapter.LanguageAdapter
import com.kes.exe.mooex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import app.trade.model.CountryLocale
import report.ErrorReporter
import manager.AppManager
import util.LocaleUtils
import multilang.SystemLocale
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class SwitchLanguagesActivity : BaseActivity(), OnRefreshListener,
                           BaseAdapterHost.OnItemClickListener {
    
                           companion object {

                               /**
                                * Starts the screen with no extras, since the list is built
                                * entirely from CountryLocale.
                                */
                               fun start(context: Context) {
                                   val intent = Intent(context, SwitchLanguagesActivity::class.java)
                                   context.startActivity(intent)
                               }

                           }

                           /**
                            * Both views are looked up lazily on first access, after the layout
                            * from getLayoutId is in place; they stay nullable because findViewById
                            * may find nothing.
                            */
                           private val refreshLayout: SmartRefreshLayout?
                           by lazy { findViewById(R.id.rl_language_refresh) }
                           private val recyclerView: RecyclerView?
                           by lazy { findViewById(R.id.rv_language_list) }

                           /**
                            * Created in initView, so initData and onRefresh reach it through safe
                            * calls.
                            */
                           private var adapter: LanguageAdapter? = null

                           override fun getLayoutId() = R.layout.activity_switch_languages

                           override fun initView() {

                               adapter = LanguageAdapter(this)
                                   .apply {
                                       setOnItemClickListener(this@SwitchLanguagesActivity)
                                   }

                               recyclerView?.adapter = adapter

                               // Only pull-down refresh is enabled, because the list is a fixed
                               // set of constants with nothing to page.
                               refreshLayout?.setEnableLoadMore(false)

                               refreshLayout?.setOnRefreshListener(this)

                               // Logs the device language next to the app language, which helps
                               // when the two differ.
                               ErrorReporter.log("系统语言: ->  ${SystemLocale.language}  /   应用语言： ->  ${LocaleUtils.getAppLanguage()}")
                           }

                           override fun initData() {
                               adapter?.setData(buildLanguageList())
                           }

                           @SuppressLint("SuspiciousIndentation")
                           private fun buildLanguageList() : MutableList<LanguageBean>{

                               val mList : MutableList<LanguageBean> = arrayListOf()

                               for (index in CountryLocale.values().indices) {
                                   when(CountryLocale.values()[index]){
                                       else -> {
                                           mList.add(LanguageBean(index,CountryLocale.values()[index]))
                                   }
                                   }
                               }
                               return mList

                           }

                           /**
                            * Acts only when the adapter yields a non-null item for the tapped
                            * position.
                            */
                           override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                               val data = adapter?.getItem(position)
                               if (data != null){
                                   // The language name is saved before changeLocale runs, so it
                                   // stays stored even when changeLocale returns false and no
                                   // restart follows.
                                   MMKV.defaultMMKV().encode(AppCache.getCurrentLanguageKey(),data.languageType.langName)
                                   if (LocaleUtils.changeLocale(this,data.languageType.locale)) {
                                       // Every open activity is finished so that no screen keeps
                                       // resources loaded under the old locale; the splash then
                                       // rebuilds the UI.
                                       AppManager.getInstance().finishAllActivities()
                                       RestartActivity.openSplash(this)
                                       // This fade replaces the default transition into
                                       // the splash. It has to run right after startActivity
                                       // and before finish.
                                       overridePendingTransition(
                                           R.anim.alpha_in_activity,
                                           R.anim.alpha_out_activity
                                       )
                                       finish()
                                   }

                               }
                           }

                           /**
                            * Waits 1000 ms, then clears the adapter and refills it with a new
                            * list. finishRefresh is called on the activity's refreshLayout field,
                            * not on the parameter that shares its name.
                            */
                           override fun onRefresh(refreshLayout: RefreshLayout) {
                               postDelayed({
                                   adapter?.clear()
                                   adapter?.setData(buildLanguageList())
                                   this@SwitchLanguagesActivity.refreshLayout?.finishRefresh()
                               },1000)
                           }

                       }
