package format

import android.content.Context
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs

/**
 * Number texts: amounts cut (not rounded) to a fixed count of decimals, large figures with a unit,
 * and signed change rates. The texts use "." and no grouping, so they parse back with toDouble().
 */
object DecimalFormatter {

    fun format(value: Double, digits: Int = 2): String =
        DecimalFormat("0", DecimalFormatSymbols(Locale.US)).apply {
            minimumFractionDigits = digits
            maximumFractionDigits = digits
            roundingMode = RoundingMode.DOWN
        }.format(value)

    /**
     * [value] in the unit that [magnitude] reaches: 万 / 亿 when the context's language is
     * Chinese, K / M / B otherwise; two decimals.
     */
    fun formatVolume(value: Double, magnitude: Double, context: Context): String {
        val units = if (context.resources.configuration.locales[0].language == "zh") {
            listOf(1e8 to "亿", 1e4 to "万")
        } else {
            listOf(1e9 to "B", 1e6 to "M", 1e3 to "K")
        }
        val (size, unit) = units.firstOrNull { abs(magnitude) >= it.first } ?: (1.0 to "")
        return format(value / size, 2) + unit
    }

    /** A change rate in percent, e.g. "+1.25%" or "-0.40%"; the sign follows [rate]. */
    fun Double.formatChange(rate: Double?, context: Context): String =
        (if ((rate ?: this) > 0) "+" else "") + format(this, 2) + "%"
}
