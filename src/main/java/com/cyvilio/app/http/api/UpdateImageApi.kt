/*
 * Names the upload/index endpoint, keeps the file given to the chaining setFile, and defines Bean,
 * a Parcelable holding path and url strings.
 */
package com.cyvilio.app.http.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import request.BaseApi
import java.io.File

class UpdateImageApi : BaseApi {
    override fun getApi(): String = "upload/index"
    private var file: File? = null
    fun setFile(file: File?):UpdateImageApi {
        this.file = file
        return this
    }


    @Parcelize
    data class Bean(
        val path: String? = "",
        val url: String? = ""
    ) : Parcelable
}
