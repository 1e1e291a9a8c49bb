package com.cyvilio.app.bean

import android.os.Parcelable
import parcel.Parcelize

@Parcelize
data class WebSocketBean(
    val action:String = "",
    val ch:String = "",
    val data:String = ""
) : Parcelable
