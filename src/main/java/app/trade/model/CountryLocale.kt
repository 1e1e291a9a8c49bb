package app.trade.model

import java.util.Locale

/**
 * The languages the app offers: the locale it switches to, the name sent to the server in the
 * "lang" header, the name shown to the user, and the CountryBean field that holds country names
 * in that language.
 */
enum class CountryLocale(
    val locale: Locale,
    val langName: String,
    val languageName: String,
    val country: String
) {
    LANGUAGE_TYPE_EN(Locale("en", "US"), "en", "English", "english"),
    LANGUAGE_TYPE_ZH(Locale("zh", "TW"), "zh-tw", "繁體中文", "chinese"),
    LANGUAGE_TYPE_JA(Locale("ja", "JP"), "ja", "日本語", "japanese"),
    LANGUAGE_TYPE_KO(Locale("ko", "KR"), "ko", "한국어", "english");
}
