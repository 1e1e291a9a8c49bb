package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import la.e_2

class HelperListApi : e_2 {

    override fun f(): String {
        return "helper/doGetList"
    }

    /**
     * Both fields may be null despite their empty-string defaults.
     */
    @Parcelize
    data class Bean(
        val title: String? = "",
        val url: String? = ""
    ) : Parcelable
}
