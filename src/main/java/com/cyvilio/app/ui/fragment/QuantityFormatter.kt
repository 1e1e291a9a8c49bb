/*
 * Renders quantities with three decimals under Locale.CHINA, so 2 becomes 2.000.
 */
package com.cyvilio.app.ui.fragment

import com.icechao.klinelib.formatter.ValueFormatter
import java.util.Locale

class QuantityFormatter : ValueFormatter() {
    override fun a(value: Double): String = String.format(Locale.CHINA, "%.03f", value)
}
