/*
 * Generic response envelope with code, message and payload, plus checks on the code.
 */
package com.cyvilio.app.http.model

/**
 *  基础返回参数
 */
open class HttpData<T> {
    //响应码
    private var code:Int = 0
    //响应提示
    @get:JvmName("msgValue") var msg:String? = null
    //响应数据
    @get:JvmName("dataValue") var data:T? = null

    fun getCode(): Int {
        return code
    }

    /**
     * msg and data have JvmName getters so these explicit getters don't clash with them on the
     * JVM.
     */
    fun getMsg(): String? {
        return msg
    }

    fun getData(): T? {
        return data
    }

    // 不判断data是否有数据
    fun isSuccess(): Boolean {
        return code == 1
    }
    // token是否过期
    fun isTokenExpired(): Boolean {
        return code == -999999
    }
}
