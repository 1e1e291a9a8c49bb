/*
 * Adapts one candlestick record to the KChartBase chart model, converting its Double prices and
 * volume to Float and its second-based id to a millisecond date.
 */
package com.cyvilio.app.bean

import android.os.Parcelable
import androidx.annotation.Keep
import chart.KChartBase
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
class KChartBean(
    var open: Double = 0.0,
    var close: Double = 0.0,
    var high: Double = 0.0,
    var low: Double = 0.0,
    var amount: Double = 0.0, //交易金额
    var id: Long = 0, //秒
    var vol: Double = 0.0, //成交量
    var count: Int = 0, //成交笔数
) : KChartBase(), Parcelable {
    override fun getClosePrice(): Float {
        return close.toFloat()
    }

    /**
     * id counts seconds, so multiplying by 1000 gives milliseconds; for example, id 60 returns
     * 60000.
     */
    override fun getDate(): Long {
        return id * 1000
    }

    override fun getHighPrice(): Float {
        return high.toFloat()
    }

    override fun getLowPrice(): Float {
        return low.toFloat()
    }

    override fun getOpenPrice(): Float {
        return open.toFloat()
    }

    override fun getVolume(): Float {
        return vol.toFloat()
    }
}
