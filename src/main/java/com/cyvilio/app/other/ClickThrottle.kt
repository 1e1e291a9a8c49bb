/*
 * Keeps the last two click times in a shared array; each check shifts out the older one, records
 * the current uptime and reports whether the previous click was within the window.
 */
package com.cyvilio.app.other

import android.os.SystemClock

/**
 * 点击节流工具类
 * 记录最近的点击时间，防止重复点击
 */
object ClickThrottle {
    // 保存最近两次点击的时间
    private val clickTimestamps = LongArray(2)

    /**
     * 判断当前点击是否应该被阻止（双击）
     * @return 如果是双击应该被阻止则返回true，否则返回false
     */
    fun isDoubleClick(): Boolean {
        // Every call records its time, even a blocked one, so taps spaced under 1500 ms apart keep
        // returning true.
        return isClickWithinTime(1500)
    }



    /**
     * 判断是否为连续点击
     * @param milliseconds 点击的时间间隔，毫秒数
     * @return 如果是连续点击返回true，否则返回false
     */
    fun isClickWithinTime(milliseconds: Int): Boolean {
        // 数组左移操作，为新的点击时间腾出位置
        System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.size - 1)


        // 在数组末尾记录当前时间
        clickTimestamps[clickTimestamps.size - 1] = SystemClock.uptimeMillis()

        // 检查第一个记录时间是否在指定时间间隔内
        return clickTimestamps[0] >= SystemClock.uptimeMillis() - milliseconds
    }
}
