/*
 * Shows a chart for one currency entry. The static start method puts an optional BitData and an
 * integer type into the Intent. initView reads both back, then adds or reuses the
 * CurrencyChartFragment that draws the chart. initData then sets the screen title from the entry's
 * symbol name.
 */
package com.cyvilio.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.fragment.app.FragmentTransaction
import annotations.Route
import base.BaseActivity
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.ui.fragment.CurrencyChartFragment
import com.hjq.bar.TitleBar
import com.kes.exe.mooex.R

class CurrencyChartActivity : BaseActivity() {

    companion object {
        const val KEY_CURRENCY_CHART_INTENT_PARAMS_BIT_DATA = "intent_params_bit_data_info_key"
        const val KEY_CURRENCY_CHART_INTENT_PARAMS_BIT_TYPE = "intent_params_bit_data_type_key"

        @Route
        fun start(context: Context, data: HomeDataApi.BitData? = null, type: Int = 3) {
            val intent = Intent(context, CurrencyChartActivity::class.java)
            intent.putExtra(KEY_CURRENCY_CHART_INTENT_PARAMS_BIT_DATA, data)
            intent.putExtra(KEY_CURRENCY_CHART_INTENT_PARAMS_BIT_TYPE, type)
            // Starting an activity from a non-Activity context, such as an application context,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    var fragmentManager: FragmentTransaction? = null
    lateinit var currencyChartFragment: CurrencyChartFragment
    var bitData: HomeDataApi.BitData? = null
    var dataType: Int = 2

    override fun getLayoutId(): Int {
        return R.layout.activity_currency_chart
    }

    override fun initView() {
        // From Android 13 (API 33) the typed getParcelableExtra overload is used, and older
        // releases fall back to the untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            bitData =
                intent.getParcelableExtra(KEY_CURRENCY_CHART_INTENT_PARAMS_BIT_DATA, HomeDataApi.BitData::class.java)
        }else{
            bitData =
                intent.getParcelableExtra(KEY_CURRENCY_CHART_INTENT_PARAMS_BIT_DATA)
        }

        // start always writes this extra, so start(context) delivers 3 here; the default of 2
        // applies only when the Intent lacks the key.
        dataType = intent.getIntExtra(KEY_CURRENCY_CHART_INTENT_PARAMS_BIT_TYPE, 2)

        fragmentManager = supportFragmentManager.beginTransaction()
        fragmentManager?.apply {
            // After the activity is recreated, the system may already have restored the fragment
            // under this tag. Reusing it, together with the isAdded check, avoids adding a second
            // chart fragment.
            val currentFragment = supportFragmentManager.findFragmentByTag(CurrencyChartFragment.TAG)
            currencyChartFragment =
                (currentFragment ?: CurrencyChartFragment.newInstance(bitData, dataType)) as CurrencyChartFragment

            if (!currencyChartFragment.isAdded) {
                add(R.id.fragment_container_view, currencyChartFragment, CurrencyChartFragment.TAG)
            }

            commit()
        }
    }

    override fun initData() {
        // When bitData is null, null is passed as the title.
        setTitle(bitData?.symbolName)
    }

    override fun onLeftClick(bar : TitleBar?) {
        onBackPressed()
        finish()
    }
}
