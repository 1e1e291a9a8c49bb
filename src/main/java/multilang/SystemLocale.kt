package multilang

import android.content.res.Resources
import java.util.Locale

/** The device's language, whatever the app shows. */
object SystemLocale {

    val locale: Locale get() = Resources.getSystem().configuration.locales[0]

    val language: String get() = locale.language
}
