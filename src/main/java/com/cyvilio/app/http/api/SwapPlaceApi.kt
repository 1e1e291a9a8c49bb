/*
 * Builds a contract order for the swap/place endpoint: each setter stores one field and returns
 * the same instance, so calls chain in any order.
 */
package com.cyvilio.app.http.api

import request.BaseApi

/**
 * 合约下单
 */
class SwapPlaceApi : BaseApi {
    override fun getApi(): String = "swap/place"

    private var symbolCode: String = ""
    private var direction: String = ""      // 买卖方向
    private var amount: Double =  0.0       // 数量
    /**
     * Price is the only nullable field here, and setPrice is the only setter that accepts null.
     */
    private var price: Double? =  null      // 订单价格，可为null
    private var offset: String = ""         //  开平方向
    /**
     * Leverage starts at zero and the string fields start empty until their setters run.
     */
    private var leverRate: Int = 0        // 杠杆倍数
    private var priceType: String = ""      //  价格类型

    fun setSymbolCode(symbolCode: String): SwapPlaceApi = apply { this.symbolCode =  symbolCode }
    fun setDirection(direction: String): SwapPlaceApi = apply {
        this.direction =  direction
    }
    fun setAmount(amount: Double): SwapPlaceApi = apply {
        this.amount =  amount
    }
    fun setPrice(price: Double?): SwapPlaceApi = apply {
        this.price =  price
    }
    fun setOffset(offset: String): SwapPlaceApi = apply {
        this.offset =  offset
    }
    fun setLeverRate(leverRate: Int): SwapPlaceApi = apply {
        this.leverRate =  leverRate
    }
    fun setPriceType(priceType: String): SwapPlaceApi = apply {
        this.priceType =  priceType
    }
}
