/*
 * List response whose isLastPage is true unless the next flag is set.
 */
package com.cyvilio.app.http.model

/**
 *  基础列表返回参数
 */
class HttpListData<T> : HttpData<T>() {
    //是否还有下一页
    private var next:Boolean = false

    val isLastPage: Boolean get() {
        return !next
    }
}
