/*
 * Stand-in for the K-line chart library's value formatter (com.icechao.klinelib, not served):
 * subclasses override a(double); the chart and its renderers call format(float).
 */
package com.icechao.klinelib.formatter;

import java.util.Locale;

public class ValueFormatter {

    /** Two decimals unless a subclass says otherwise. */
    public String a(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public final String format(float value) {
        return a(value);
    }
}
