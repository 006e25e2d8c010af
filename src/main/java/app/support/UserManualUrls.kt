/*
 * Builds localized user manual URLs by joining SupportUrls.regionalCdnUrl, a CDN language folder
 * and a caller-supplied path. buildManualUrl reads the default locale's language at call time and
 * passes it to mapToSupportLanguage. That function translates Android codes into CDN folder names
 * and sends anything unlisted to English. Chinese is the only language that also consults the
 * locale's script, and no state is kept between calls.
 */
package app.support

import java.util.Locale

/**
 * URL builder for accessing user manuals from the CDN.
 *
 * Provides multi-language support, automatically selecting the appropriate language
 * version based on the device's system locale. Handles special cases like Chinese
 * traditional script detection and legacy language codes.
 *
 * ## Usage
 * Simple URL Construction:
 * ```
 * val manualUrl = UserManualUrls.buildManualUrl("/rpt-01/index.html") // => <CDN URL>en/rpt-01/index.html
 * ```
 */
object UserManualUrls {
    private const val ENGLISH: String = "en"
    private const val LEGACY_SPANISH_CODE: String = "es"
    private const val LEGACY_FINNISH_CODE: String = "fi"
    private const val NORWEGIAN_BOKMAL_CODE: String = "nb"
    private const val SWEDISH_CODE: String = "sv"
    private const val CHINESE_CODE: String = "zh"
    private const val LEGACY_INDONESIAN_CODE: String = "in"
    private const val LEGACY_JAPANESE_CODE: String = "ja"
    private const val FILIPINO_CODE: String = "fil"
    private const val TRADITIONAL_SCRIPT: String = "Hant"

    private const val DANISH: String = "da"
    private const val DUTCH: String = "nl"
    private const val GERMAN: String = "de"
    private const val FRENCH: String = "fr"
    private const val ITALIAN: String = "it"
    private const val NORWEGIAN: String = "no"
    private const val PORTUGUESE: String = "pt"
    private const val RUSSIAN: String = "ru"
    private const val SPANISH: String = "es"
    private const val NORTHERN_SAMI: String = "se"
    private const val FINNISH: String = "fi"
    private const val INDONESIAN: String = "id"
    private const val JAPANESE: String = "jp"
    private const val PHILIPPINE: String = "ph"
    private const val CHINESE_SIMPLIFIED: String = "zh-cn"
    private const val CHINESE_TRADITIONAL: String = "zh-tw"

    // Maps Android system locale codes to CDN language paths.
    // Handles legacy language codes (e.g., "in" -> "id") and Chinese script variants (traditional vs simplified).
    private fun mapToSupportLanguage(systemLanguageCode: String): String {
        // Matched against Locale.getLanguage, which reports old ISO codes such as in for
        // Indonesian. Some codes are renamed: nb gives no, sv gives se, ja gives jp and fil gives
        // ph.
        return when (systemLanguageCode) {
            ENGLISH -> ENGLISH
            DANISH -> DANISH
            DUTCH -> DUTCH
            GERMAN -> GERMAN
            FRENCH -> FRENCH
            NORWEGIAN_BOKMAL_CODE -> NORWEGIAN
            SWEDISH_CODE -> NORTHERN_SAMI
            FINNISH -> FINNISH
            ITALIAN -> ITALIAN
            LEGACY_JAPANESE_CODE -> JAPANESE
            PORTUGUESE -> PORTUGUESE
            RUSSIAN -> RUSSIAN
            SPANISH -> SPANISH
            LEGACY_INDONESIAN_CODE -> INDONESIAN
            // zh-Hant-TW gives zh-tw. A Chinese locale with a Hans script, or with no script
            // subtag at all, gives zh-cn.
            CHINESE_CODE -> if (isTraditionalChineseScript()) CHINESE_TRADITIONAL else CHINESE_SIMPLIFIED
            FILIPINO_CODE -> PHILIPPINE
            else -> ENGLISH
        }
    }

    // Detects if device uses traditional Chinese script (vs simplified) for CDN path selection.
    private fun isTraditionalChineseScript(): Boolean {
        // Reads the default locale again, separately from the language read in buildManualUrl.
        return Locale.getDefault().script == TRADITIONAL_SCRIPT
    }

    /**
     * Constructs a full user manual URL by combining the CDN base URL, the language code, and the provided path.
     *
     * @param userManualUrlPostfix The path portion of the URL (e.g., "/rpt-01/index.html").
     * @return Complete URL formatted as <CDN URL><language code><userManualUrlPostfix>.
     */
    fun buildManualUrl(userManualUrlPostfix: String): String {
        val systemLanguageCode = Locale.getDefault().language
        val supportLanguage = mapToSupportLanguage(systemLanguageCode)
        // No separator is inserted here, so the postfix must begin with a slash. French with
        // /rpt-01/index.html gives the CDN base followed by fr/rpt-01/index.html.
        return SupportUrls.regionalCdnUrl + supportLanguage + userManualUrlPostfix
    }
}
