/*
 * Fetches the mining rules text from MiningInfoApi once on open and renders its info and
 * breachInfo HTML fields into two text views. The join button and the title bar's back arrow both
 * just leave the screen, and nothing is sent or stored.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.widget.TextView
import base.BaseActivity
import aop.Log
import com.cyvilio.app.http.api.MiningInfoApi
import com.cyvilio.app.http.model.HttpData
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R
import callback.HttpCallback
import request.HttpRequest2

/**
 *  描述：挖矿
 */
class MiningIntroduceActivity : BaseActivity() {

    companion object {
        @Log
        fun start(context: Context) {
            val intent = Intent(context, MiningIntroduceActivity::class.java)
            // Starting an activity from a non-Activity context such as an application or service
            // context needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val incomeCalculation: TextView? by lazy { findViewById(R.id.tv_income_calculation) }
    private val liquidatedDamages: TextView? by lazy { findViewById(R.id.tv_liquidated_damages) }
    private val join: TextView? by lazy { findViewById(R.id.tv_join) }

    override fun getLayoutId(): Int {
        return R.layout.activity_mining_introduce
    }

    override fun initView() {
        // The join button only closes this screen, returning to whichever screen opened it.
        join?.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        loadIntroduction()
    }

    private fun loadIntroduction() {
        HttpRequest2(this)
            .api(MiningInfoApi())
            .request(object : HttpCallback<HttpData<MiningInfoApi.Bean>>(this) {
                override fun onSuccess(data: HttpData<MiningInfoApi.Bean>) {
                    // Both fields are read from the same response. With no onFail override here,
                    // failures take HttpCallback's default handling and the text views keep their
                    // layout content.
                    incomeCalculation?.text = Html.fromHtml(data.getData()?.info)
                    liquidatedDamages?.text = Html.fromHtml(data.getData()?.breachInfo)
                }
            })
    }

    override fun onLeftClick(titleBar: TitleBar?) {
        onBackPressed()
    }
}
