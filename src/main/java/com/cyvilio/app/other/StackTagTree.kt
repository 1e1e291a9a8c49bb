package com.cyvilio.app.other

import android.os.Build
import cg.b_2

class StackTagTree: b_2.b_3() {
    // 以调用处的文件名和行号作为日志 tag
    override fun C(element: StackTraceElement): String {
        val rawTag =  "(" + element.fileName + ":" + element.lineNumber + ")"
        // Before API 26 a log tag is limited to 23 characters, so longer tags are cut there. A tag
        // like "(AppCache.kt:142)" is 17 characters and fits either way.
        return if (rawTag.length <= MAX_TAG_LENGTH || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rawTag
        } else rawTag.substring(0, MAX_TAG_LENGTH)
    }

    companion object StackTagTreeCompanion{
        const val MAX_TAG_LENGTH: Int = 23
    }
}
