/*
 * Stand-in for the K-line chart library's slide listener (com.icechao.klinelib, not served):
 * the chart calls a() when a drag reaches the oldest bar and b() when it reaches the newest.
 */
package com.icechao.klinelib.callback;

public interface SlidListener {

    void a();

    void b();
}
