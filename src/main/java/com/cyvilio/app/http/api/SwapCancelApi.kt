package com.cyvilio.app.http.api

import la.e_2

class SwapCancelApi : e_2 {
    /**
     * Stays 0 until setId is called; setId returns this same instance for chaining.
     */
    private var id:Int = 0
    fun setId(id: Int): SwapCancelApi = apply {
        this.id = id
    }

    override fun f(): String = "swap/cancel"

}
