/*
 * Lists help topics fetched from HelperListApi and opens the url of a tapped topic in
 * BrowserActivity. initView builds a HelpListAdapter with a child-click listener on
 * R.id.bar_problem and attaches it to the list. initData requests the topics once, and a
 * successful response replaces the adapter data.
 */
package com.cyvilio.app.ui.activity

import base.BaseAdapterHost
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import aop.Log
import base.BaseActivity
import com.cyvilio.app.http.api.HelperListApi
import com.cyvilio.app.http.model.HttpData
import com.cyvilio.app.other.AppCache
import com.cyvilio.app.ui.adapter.HelpListAdapter
import com.cyvilio.widget.layout.WrapRecyclerView
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import callback.HttpCallback
import request.HttpRequest2
import okhttp3.Call

class TutorialActivity : BaseActivity() {

    companion object {

        @Log
        fun start(context: Context) {
            val intent = Intent(context,TutorialActivity::class.java)
            if (context !is Activity){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }

    private val problemList: WrapRecyclerView?
    by lazy { findViewById(R.id.rv_problem) }
    private var adapter: HelpListAdapter? = null

    override fun initView() {
        HelpListAdapter(this).apply {

            setOnItemChildClickListener(R.id.bar_problem, object :BaseAdapterHost.OnItemChildClickListener{
                override fun onItemChildClick(
                    recyclerView: RecyclerView?,
                    itemView: View?,
                    position: Int
                ) {
                    // Reads the item through the activity's adapter field, which the second apply
                    // has set by the time any click can arrive.
                    val mItemBean = this@TutorialActivity.adapter?.getItem(position)
                    if (mItemBean != null && mItemBean.url != null){
                        mItemBean.url?.let {
                            // A url containing "http" anywhere is opened as given. Anything
                            // else is prefixed with the URL domain, e.g. "/help/1" becomes
                            // getUrlDomain() + "/help/1".
                            BrowserActivity.start(this@TutorialActivity,if (it.contains("http"))it else AppCache.getMoApiBaseUrl() + it)
                        }
                    }
                }
            })


        }.apply {
            // Stored in the field so that the click listener and onSuccess can reach the adapter
            // later.
            adapter = this
        }
        problemList?.adapter = adapter

    }

    override fun initData() {
        loadHelperList()
    }

    private fun loadHelperList(){
        HttpRequest2(this)
            .api(HelperListApi())
            .request(object : HttpCallback<HttpData<List<HelperListApi.Bean>>>(this){
                // Overridden with an empty body, so the base callback's start handling is skipped
                // for this request.
                override fun onStart(call: Call?) {}

                override fun onSuccess(data: HttpData<List<HelperListApi.Bean>>) {
                    adapter?.setData(data.data)
                }
            })
    }
    /**
     * Runs the normal back handling and then finishes the activity explicitly.
     */
    override fun onLeftClick(bar: TitleBar?) {
        onBackPressed()
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tutorial
    }


}
