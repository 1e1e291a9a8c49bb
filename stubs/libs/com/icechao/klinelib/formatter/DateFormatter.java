/*
 * Stand-in for the K-line chart library's date formatter (com.icechao.klinelib, not served):
 * the chart labels its time axis with a(date).
 */
package com.icechao.klinelib.formatter;

import java.util.Date;

public abstract class DateFormatter {

    public abstract String a(Date date);
}
