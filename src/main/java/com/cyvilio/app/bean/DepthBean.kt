package com.cyvilio.app.bean

/**
 * Not a data class, so two instances compare by reference, not field values.
 */
class DepthBean(
    //价格
    val amount: Double,
    //数量
    val rate: Double,
    //进度条份数
    val max: Int = 100,
    //当前在什么档位
    val curIndex: Int = 0
)
