/*
 * Holds support and manual URL constants, plus a CDN base chosen by environment.
 * UserManualUrls.buildManualUrl appends the manual paths after its language folder.
 */
package app.support

import com.bramevel.adidasheadphones.utils.AppEnvironment

/**
 * Support URL constants.
 * 
 * - CONTACT_SUPPORT_URL: support contact page
 * - SUPPORT_APP_URL: support page for the app
 * - Product manual paths
 */
object SupportUrls {
    const val BASE_URL: String = "http://brand.example/"

    /**
     * Evaluated once when SupportUrls is first used and never recomputed. Referencing the private
     * consts declared below works because const values are inlined at compile time.
     */
    val regionalCdnUrl: String = if (AppEnvironment.isProduction()) { CDN_URL_PRIMARY } else { CDN_URL_SECONDARY }

    const val CONTACT_SUPPORT_URL: String = "http://brand.example/contact-support.html"
    /**
     * Each path starts with a slash because buildManualUrl adds no separator after the language
     * folder.
     */
    const val RPT01_PATH: String = "/rpt-01/index.html"
    const val FWD01_PATH: String = "/fwd-01/index.html"
    const val RPD01_PATH: String = "/rpd-01/index.html"
    const val FWD02_SPORT_PATH: String = "/fwd_02_sport/index.html"
    const val ZNE01_ANC_PATH: String = "/zne_01_anc/index.html"
    const val ZNE01_PATH: String = "/zne_01/index.html"
    const val RPT02_SOL_PATH: String = "/rpt-02_sol/index.html"

    const val SUPPORT_APP_URL: String = "https://support.brand.example/brand/s/brand-app"
    const val SUPPORT_APP_URL_ALT: String = "https://support.brand.example/brand/s/brand-app"
    const val SUPPORT_APP_URL_ALT2: String = "https://support.brand.example/brand/s/brand-app"

    private const val CDN_URL_PRIMARY = "https://cdn-primary.example/online-output/"
    private const val CDN_URL_SECONDARY = "https://cdn-secondary.example/online-output/"

}
