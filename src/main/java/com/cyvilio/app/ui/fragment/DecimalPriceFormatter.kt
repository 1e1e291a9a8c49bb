/*
 * Renders values with three decimals under Locale.CHINA, so 1.5 becomes 1.500.
 */
package com.cyvilio.app.ui.fragment

import com.icechao.klinelib.formatter.ValueFormatter
import java.util.Locale

class DecimalPriceFormatter : ValueFormatter() {
    override fun a(value: Double): String = String.format(Locale.CHINA, "%.03f", value)
}
