package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi

/**
 * The home page: default coins, quotes, carousels, announcements and notices.
 */
class HomeDataApi : BaseApi {

    override fun getApi(): String = "home/index"

    @Parcelize
    data class HomeData(
        val defaultData: DefaultData? = null,
        val topData: TopData? = null,
        val carousels: List<CarouselData>? = null,
        val announcements: List<AnnouncementData>? = null,
        val notices: List<NoticeData>? = null,
        val symbols: List<SymbolData>? = null
    ) : Parcelable

    /** The default spot, futures and swap coin. */
    @Parcelize
    data class DefaultData(
        val spot: BitData? = null,
        val future: BitData? = null,
        val swap: BitData? = null
    ) : Parcelable

    /** A coin shown in the home quotes grid. */
    @Parcelize
    data class SymbolData(val symbolCode: String? = null) : Parcelable

    /**
     * All quotes, the main ones, and the top gainers and top volume lists.
     */
    @Parcelize
    data class TopData(
        private val bitList: List<BitData>? = null,
        private val primaryBitList: List<BitData>? = null,
        val changeList: List<BitData>? = null,
        val volList: List<BitData>? = null
    ) : Parcelable {
        fun getBitList(): List<BitData>? = bitList
        fun getPrimaryBitList(): List<BitData>? = primaryBitList
    }

    /**
     * One pair's quote. The type flags say in which list (1 options, 2 swap, 3 spot) it is shown,
     * the other flags in which market tab and top list; tradeFlag opens the chart in mode 2 and
     * detailFlag the trading tab.
     */
    @Parcelize
    data class BitData(
        val symbol: String? = null,
        val symbolCode: String? = null,
        val symbolName: String? = null,
        private val iconPath: String? = null,
        val price: Double? = null,
        val priceChange: Double? = null,
        val changeRate: Double? = null,
        val changeRateText: String? = null,
        val openPrice: Double? = null,
        val highPrice: Double? = null,
        val lowPrice: Double? = null,
        val turnover: Double? = null,
        val volume: Double? = null,
        val tradeFlag: Int? = 0,
        val detailFlag: Int? = 0,
        private val defaultTypeFlag: Int? = 0,
        private val secondTypeFlag: Int? = 0,
        private val thirdTypeFlag: Int? = 0,
        private val forexFlag: Int? = 0,
        private val commodityFlag: Int? = 0,
        private val c2cFlag: Int? = 0,
        private val tradeTop: Int? = 0,
        private val amountTop: Int? = 0,
        private val volTop: Int? = 0,
        var isSelected: Boolean = false
    ) : Parcelable {
        fun getIconPath(): String? = iconPath
        fun getDefaultTypeFlag(): Int? = defaultTypeFlag
        fun getSecondTypeFlag(): Int? = secondTypeFlag
        fun getThirdTypeFlag(): Int? = thirdTypeFlag
        fun getForexFlag(): Int? = forexFlag
        fun getCommodityFlag(): Int? = commodityFlag
        fun getC2cFlag(): Int? = c2cFlag
        fun getTradeTop(): Int? = tradeTop
        fun getAmountTop(): Int? = amountTop
        fun getVolTop(): Int? = volTop
    }

    @Parcelize
    data class NoticeData(
        val title: String? = null,
        val content: String? = null
    ) : Parcelable

    @Parcelize
    data class CarouselData(
        val title: String? = null,
        val image: String? = null
    ) : Parcelable

    @Parcelize
    data class AnnouncementData(
        val title: String? = null,
        val content: String? = null
    ) : Parcelable {
        override fun toString(): String = title ?: ""
    }
}
