package com.cyvilio.app.ui.fragment

import com.icechao.klinelib.formatter.DateFormatter
import com.icechao.klinelib.utils.DateUtil
import java.util.Date

class DateKeyFormatter : DateFormatter() {
    /**
     * Goes through the shared DateUtil.yyyyMMddFormat, so every date key uses one pattern.
     */
    override fun a(date: Date): String = DateUtil.yyyyMMddFormat.format(date)
}
