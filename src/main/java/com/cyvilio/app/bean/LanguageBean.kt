/*
 * Pairs an id, defaulting to -1, with a locale, defaulting to LANGUAGE_TYPE_EN.
 */
package com.cyvilio.app.bean

import app.trade.model.CountryLocale

data class LanguageBean(
    val id:Int = -1,
    val languageType: CountryLocale = CountryLocale.LANGUAGE_TYPE_EN
)
