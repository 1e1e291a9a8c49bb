package com.cyvilio.app.http.api

import la.e_2

/**
 * 获取当前持有
 */
class SwapOpenPositionApi : e_2 {
    /**
     * No fields or setters: this request carries no parameters of its own.
     */
    override fun f(): String  = "swap/openPositions"
}
