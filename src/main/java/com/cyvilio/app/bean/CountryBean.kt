/*
 * Holds one country's abbreviation, code, spell, state and names in several languages as nullable
 * strings that default to empty, and is parcelable so it can pass between Android components.
 */
package com.cyvilio.app.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class CountryBean(
    val abbr:String? ="",
    val chinese:String?="",
    val code:String? ="",
    val english:String?="",
    val spell:String? ="",
    val state:String? ="",
    val french:String?="",
    val italian:String?="",
    val spanish:String?="",
    val japanese:String?="",
    val russian:String?="",
    val germen:String?="",
    ) : Parcelable
