package com.cyvilio.app.ui.fragment

import hb.a_2
import java.util.Date
import lb.c_2

class DateKeyFormatter : a_2() {
    /**
     * Goes through the shared c_2.yyyyMMddFormat, so every date key uses one pattern.
     */
    override fun a(date: Date): String = c_2.yyyyMMddFormat.format(date)
}
