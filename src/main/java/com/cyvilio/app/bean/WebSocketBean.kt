/*
 * Parcelable message carrying action, ch and data strings, each defaulting to empty.
 */
package com.cyvilio.app.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WebSocketBean(
    val action:String = "",
    val ch:String = "",
    val data:String = ""
) : Parcelable
