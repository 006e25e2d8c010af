/*
 * Lists the supported headphone models. Each model carries a string resource id used as its manual
 * name, a user manual URL and, for some models, a string resource id for firmware release notes.
 * Every constant overrides the abstract properties in its own body. Each URL is built by
 * UserManualUrls.buildManualUrl from a path fixed for that model.
 */
package com.bramevel.adidasheadphones.model.common

import app.support.UserManualUrls
import com.bramevel.adidasheadphones.R

enum class AdidasHeadphones {
    /**
     * ARNOLD, FREEMAN and DESIR are the only constants that override firmwareReleaseNotesStringId;
     * every other model keeps the default.
     */
    ARNOLD {
        override val firmwareReleaseNotesStringId: Int =
            R.string.software_update_release_notes_rpt_01_html

        override val userManualNameId: Int =
            R.string.help_select_device_option_1_uc

        // The initializer runs once, when the constant is created with the enum class, so
        // buildManualUrl is not called again on later reads.
        override val userManualUrl: String =
            UserManualUrls.buildManualUrl("/rpt-01/index.html")
    },

    FREEMAN {
        override val firmwareReleaseNotesStringId: Int =
            R.string.software_update_release_notes_fwd_01_html

        override val userManualNameId: Int =
            R.string.help_select_device_option_2_uc

        override val userManualUrl: String =
            UserManualUrls.buildManualUrl("/fwd-01/index.html")
    },

    DESIR {
        override val firmwareReleaseNotesStringId: Int =
            R.string.software_update_release_notes_rpd_01_html

        override val userManualNameId: Int =
            R.string.help_select_device_option_3_uc

        override val userManualUrl: String =
            UserManualUrls.buildManualUrl("/rpd-01/index.html")
    },

    OWENS {
        override val userManualNameId: Int =
            R.string.help_select_device_option_4_uc

        // Paths are passed exactly as written, and the hyphen and underscore forms differ from
        // model to model.
        override val userManualUrl: String =
            UserManualUrls.buildManualUrl("/fwd_02_sport/index.html")
    },

    DUPLANTIS {
        override val userManualNameId: Int =
            R.string.help_select_device_option_5_uc

        override val userManualUrl: String =
            UserManualUrls.buildManualUrl("/zne_01_anc/index.html")
    },

    INFINITE {
        override val userManualNameId: Int =
            R.string.help_select_device_option_6_uc

        override val userManualUrl: String =
            UserManualUrls.buildManualUrl("/rpt-02_sol/index.html")
    },

    ASLLANI {
        override val userManualNameId: Int =
            R.string.help_select_device_option_7_uc

        override val userManualUrl: String =
            UserManualUrls.buildManualUrl("/zne_01/index.html")
    };

    // Models without their own release notes report 0
    open val firmwareReleaseNotesStringId: Int = 0

    abstract val userManualNameId: Int
    abstract val userManualUrl: String
}
