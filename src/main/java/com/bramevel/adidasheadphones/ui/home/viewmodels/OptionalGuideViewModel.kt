/*
 * Builds the list of guide pages for a headphone model and holds the LiveData that the guide's
 * container and page fragments observe. On construction, init picks a page set from the device
 * type, then populatePages resolves each page's image from its feature and the device before
 * adding it to pages. Page fragments receive each GuidePageData through
 * OptionalGuideFragment.newInstance and share this instance through their parent. The event and
 * visibility LiveData fields are only declared here; their values are set outside this class.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.newsletter.RequestStatus
import com.bramevel.adidasheadphones.ui.utils.ImageType
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

/**
 * This class serves as a view model of the optional guide 'container' holding several [OptionalGuideFragment]
 * elements as [OptionalGuideViewModel.pages].
 */
class OptionalGuideViewModel(context: Application, val device: BLEDevice?) : AndroidViewModel(context) {

    /**
     * A data class representing the configuration for a single page in the Optional Guide UI.
     *
     * @param guideFeature The feature being described on this page.
     * @param headlineId The resource ID for the string used as the page's headline.
     * @param descriptionId The resource ID for the string used as the page's main description text.
     */
    data class GuidePageData(
        val guideFeature: GuideFeature,
        val headlineId: Int,
        val descriptionId: Int
    ) {
        /**
         * The resource ID of the image displayed on the page.
         * It is derived from the [guideFeature] attribute and set during view model initialization.
         */
        var imageResId: Int = 0
    }

    /**
     * An enum class containing the device features or Unique Selling Point (USP) screens
     * that can be displayed in the guide.
     *
     * @property imageType The [ImageType] associated with the feature, used to resolve the page image.
     */
    enum class GuideFeature(val imageType: ImageType) {
        ACTION_BUTTON(ImageType.GUIDE_AB),
        EQUALIZER(ImageType.GUIDE_EQ),
        ERGO(ImageType.GUIDE_ERGO),
        KNOB(ImageType.GUIDE_KNOB),
        ANC(ImageType.GUIDE_ANC),
        AWARENESS(ImageType.GUIDE_AWARENESS),
        TOUCH_CONTROLS(ImageType.GUIDE_TOUCH_CONTROLS),
        IPX(ImageType.GUIDE_IPX),
        /**
         * The USP entries are reused by several page sets with different strings, so one feature
         * can carry different text per device type.
         */
        USP1(ImageType.USP1),
        USP2(ImageType.USP2),
        USP3(ImageType.USP3),
        USP4(ImageType.USP4),
        USP5(ImageType.USP5)
    }

    /**
     * Filled once in init and never rebuilt; a null or unlisted device type leaves it empty, so
     * callers must handle a guide with no pages.
     */
    val pages = mutableListOf<GuidePageData>()

    /**
     * This keeps the currently selected [GuidePageData] element if calculated.
     */
    var selectedPage: GuidePageData? = null

    /**
     * The Unit value carries no data; setting it is the signal observers react to.
     */
    val navigateEvent = MutableLiveData<Unit>()

    /**
     * These start with no value, so observers receive nothing until the first assignment.
     */
    val backVisible = MutableLiveData<Boolean>()

    val finishVisible = MutableLiveData<Boolean>()

    val closeEvent = MutableLiveData<Unit>()

    val requestStatus = MutableLiveData<RequestStatus>()

    init {
        // This local pages shadows the property. The when maps device type to a page set; for
        // example, FREEMAN and DESIR both get the three fwd01 pages, while a null device or any
        // unlisted type yields an empty list.
        val pages = when (device?.deviceType) {
            BLEDevice.Type.ARNOLD -> standardPages()
            BLEDevice.Type.FREEMAN, BLEDevice.Type.DESIR -> fwd01Pages()
            BLEDevice.Type.OWENS -> fwd02Pages()
            BLEDevice.Type.DUPLANTIS -> ergonomicsPages()
            BLEDevice.Type.INFINITE -> infinitePages()
            BLEDevice.Type.KALLA -> touchAncPages()
            BLEDevice.Type.ASLLANI -> uspPages()
            else -> listOf()
        }
        // Runs during construction, so pages is complete before the constructor returns.
        populatePages(pages)
    }

    /**
     * Sets imageResId on each given GuidePageData in place, passing the device along with the
     * feature's ImageType, and appends the page, in order, to the property pages. The companion
     * builders create fresh objects on every call, so the mutation touches nothing shared. Calling
     * it again would add duplicates.
     */
    private fun populatePages(pages: List<GuidePageData>) {
        pages.forEach {
            it.imageResId = it.guideFeature.imageType.getImage(device)
            this.pages.add(it)
        }
    }

    /**
     * Each builder returns a new list in display order; the string IDs are fixed here, and only
     * the images are filled in later by populatePages.
     */
    companion object {
        /**
         * Two pages for ARNOLD: action button, then equalizer.
         */
        private fun standardPages(): List<GuidePageData> =
            listOf(
                GuidePageData(
                    GuideFeature.ACTION_BUTTON,
                    R.string.guide_ab_headline_uc,
                    R.string.guide_ab_paragraph
                ),
                GuidePageData(
                    GuideFeature.EQUALIZER,
                    R.string.guide_eq_headline_uc,
                    R.string.guide_eq_paragraph
                )
            )

        /**
         * Four USP pages with ASLLANI strings, used for ASLLANI.
         */
        private fun uspPages(): List<GuidePageData> =
            listOf(
                GuidePageData(
                    GuideFeature.USP1,
                    R.string.asllani_onboarding_usp_1_title,
                    R.string.asllani_onboarding_usp_1_text
                ),
                GuidePageData(
                    GuideFeature.USP2,
                    R.string.asllani_onboarding_usp_2_title,
                    R.string.asllani_onboarding_usp_2_text
                ),
                GuidePageData(
                    GuideFeature.USP3,
                    R.string.asllani_onboarding_usp_3_title,
                    R.string.asllani_onboarding_usp_3_text
                ),
                GuidePageData(
                    GuideFeature.USP4,
                    R.string.asllani_onboarding_usp_4_title,
                    R.string.asllani_onboarding_usp_4_text
                )
            )

        /**
         * Four pages for DUPLANTIS that use the USP1 to USP4 features for images and the
         * ergonomics, touch, ANC and custom action strings for text.
         */
        private fun ergonomicsPages(): List<GuidePageData> =
            listOf(
                GuidePageData(
                    GuideFeature.USP1,
                    R.string.guide_ergonomics_headline_uc,
                    R.string.guide_ergonomics_paragraph_zne01
                ),
                GuidePageData(
                    GuideFeature.USP2,
                    R.string.guide_touch_controls_headline_uc,
                    R.string.guide_touch_controls_paragraph_zne01
                ),
                GuidePageData(
                    GuideFeature.USP3,
                    R.string.guide_anc_headline_uc,
                    R.string.guide_anc_paragraph_zne01
                ),
                GuidePageData(
                    GuideFeature.USP4,
                    R.string.guide_custom_actions_headline_uc,
                    R.string.guide_custom_actions_paragraph_zne01
                )
            )

        /**
         * Three pages shared by FREEMAN and DESIR: action button, ergo and knob.
         */
        private fun fwd01Pages(): List<GuidePageData> =
            listOf(
                GuidePageData(
                    GuideFeature.ACTION_BUTTON,
                    R.string.guide_ab_headline_uc,
                    R.string.guide_ab_paragraph
                ),
                GuidePageData(
                    GuideFeature.ERGO,
                    R.string.guide_ergo_headline_uc_fwd01,
                    R.string.guide_ergo_paragraph_fwd01
                ),
                GuidePageData(
                    GuideFeature.KNOB,
                    R.string.guide_knob_headline_uc_fwd01,
                    R.string.guide_knob_paragraph_fwd01
                )
            )

        /**
         * Five pages for INFINITE, the only set that uses USP5.
         */
        private fun infinitePages(): List<GuidePageData> =
            listOf(
                GuidePageData(
                    GuideFeature.USP1,
                    R.string.infinite_onboarding_usp_1_title,
                    R.string.infinite_onboarding_usp_1_text
                ),
                GuidePageData(
                    GuideFeature.USP2,
                    R.string.infinite_onboarding_usp_2_title,
                    R.string.infinite_onboarding_usp_2_text
                ),
                GuidePageData(
                    GuideFeature.USP3,
                    R.string.infinite_onboarding_usp_3_title,
                    R.string.infinite_onboarding_usp_3_text
                ),
                GuidePageData(
                    GuideFeature.USP4,
                    R.string.infinite_onboarding_usp_4_title,
                    R.string.infinite_onboarding_usp_4_text
                ),
                GuidePageData(
                    GuideFeature.USP5,
                    R.string.infinite_onboarding_usp_5_title,
                    R.string.infinite_onboarding_usp_5_text
                )
            )

        /**
         * Two pages for KALLA, reusing the touch and ANC strings also found in ergonomicsPages.
         */
        private fun touchAncPages(): List<GuidePageData> =
            listOf(
                GuidePageData(
                    GuideFeature.TOUCH_CONTROLS,
                    R.string.guide_touch_controls_headline_uc,
                    R.string.guide_touch_controls_paragraph_zne01
                ),
                GuidePageData(
                    GuideFeature.ANC,
                    R.string.guide_anc_headline_uc,
                    R.string.guide_anc_paragraph_zne01
                )
            )

        /**
         * Four pages for OWENS; the AWARENESS page shows the custom action strings shared with
         * ergonomicsPages.
         */
        private fun fwd02Pages(): List<GuidePageData> =
            listOf(
                GuidePageData(
                    GuideFeature.ERGO,
                    R.string.guide_ergonomics_headline_fwd02_uc,
                    R.string.guide_ergonomics_paragraph_fwd02
                ),
                GuidePageData(
                    GuideFeature.TOUCH_CONTROLS,
                    R.string.guide_touch_controls_headline_fwd02_uc,
                    R.string.guide_touch_controls_paragraph_fwd02
                ),
                GuidePageData(
                    GuideFeature.AWARENESS,
                    R.string.guide_custom_actions_headline_uc,
                    R.string.guide_custom_actions_paragraph_zne01
                ),
                GuidePageData(
                    GuideFeature.IPX,
                    R.string.guide_ipx_headline_uc,
                    R.string.guide_ipx_paragraph_fwd02
                )
            )
    }
}
