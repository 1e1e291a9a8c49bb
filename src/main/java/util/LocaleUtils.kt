package util

import android.content.Context
import android.content.res.Configuration
import app.trade.model.CountryLocale
import com.cyvilio.app.other.AppCache
import com.tencent.mmkv.MMKV
import multilang.SystemLocale
import java.util.Locale

/** The app's language: the one chosen on the language screen, else the system's. */
object LocaleUtils {

    /** The language screen stores the chosen CountryLocale's langName under the current-language key. */
    fun getAppLocale(): Locale {
        val name = MMKV.defaultMMKV().decodeString(AppCache.getCurrentLanguageKey())
        return CountryLocale.values().firstOrNull { it.langName == name }?.locale ?: SystemLocale.locale
    }

    fun getAppLanguage(): String = getAppLocale().language

    /** Puts [locale] into the context's and the application's resources; false when it is already there. */
    fun changeLocale(context: Context, locale: Locale): Boolean {
        if (context.resources.configuration.locales[0] == locale) return false
        Locale.setDefault(locale)
        for (resources in setOf(context.resources, context.applicationContext.resources)) {
            val config = Configuration(resources.configuration).apply { setLocale(locale) }
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        return true
    }
}
