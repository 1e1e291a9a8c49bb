package com.cyvilio.app.ui.fragment

import gb.e_2

/**
 * Both callbacks are empty, so either event is ignored.
 */
class EmptyTradeListener : e_2 {
    override fun a() {

    }

    override fun b() {

    }

}
