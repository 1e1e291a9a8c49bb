/*
 * A Timber debug tree that tags each log line with the caller's file and line, e.g.
 * "(Main.kt:42)", and cuts the tag to 23 characters only below API 26.
 */
package com.cyvilio.app.other

import android.os.Build
import timber.log.Timber

class StackTagTree: Timber.DebugTree() {
    // 以调用处的文件名和行号作为日志 tag
    override fun createStackElementTag(element: StackTraceElement): String {
        val rawTag =  "(" + element.fileName + ":" + element.lineNumber + ")"
        return if (rawTag.length <= MAX_TAG_LENGTH || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rawTag
        } else rawTag.substring(0, MAX_TAG_LENGTH)
    }

    companion object StackTagTreeCompanion{
        const val MAX_TAG_LENGTH: Int = 23
    }
}
