/*
 * Describes a spot historyKline request whose symbol, period and size start at btcusdt, 1min and
 * 500, and can be changed through setters.
 */
package com.cyvilio.app.http.api

import com.cyvilio.app.bean.KChartBean
import request.BaseApi

class KLineApi() : BaseApi {

    private var symbolCode = "btcusdt"// 符号Code  例如：btcusdt
    private var period = "1min" // kline 数据时间间隔
    private var size = 500 //返回的数据条数

    /**
     * Each setter returns this, so calls chain as
     * KLineApi().setSymbolCode(code).setPeriod(p).setSize(n).
     */
    fun setPeriod(period: String): KLineApi {
        this.period = period
        return this
    }

    fun setSize(size: Int): KLineApi {
        this.size = size
        return this
    }

    fun setSymbolCode(symbolCode: String): KLineApi {
        this.symbolCode = symbolCode
        return this
    }

    override fun getApi(): String {
        return "spot/historyKline"
    }


    /**
     * Unlike the other properties, tick has no default, so every construction must supply the
     * candle list.
     */
    data class Bean(
        val ch: String = "",
        val symbolName: String = "",  // 名称
        val symbolCode: String = "", // 代码
        val tick: List<KChartBean>)
}
