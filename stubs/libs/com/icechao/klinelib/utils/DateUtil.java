/*
 * Stand-in for the K-line chart library's date helpers (com.icechao.klinelib, not served).
 */
package com.icechao.klinelib.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateUtil {

    public static final SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    private DateUtil() {
    }
}
