/*
 * A SlidListener whose two callbacks do nothing, for when slide events are ignored.
 */
package com.cyvilio.app.ui.fragment

import com.icechao.klinelib.callback.SlidListener

class EmptySlidListener : SlidListener {
    override fun a() {

    }

    override fun b() {

    }

}
