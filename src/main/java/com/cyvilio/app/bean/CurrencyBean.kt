/*
 * Pairs a Double amount with its type string as a value.
 */
package com.cyvilio.app.bean

data class CurrencyBean(
    val amount:Double,
    val type:String
)
