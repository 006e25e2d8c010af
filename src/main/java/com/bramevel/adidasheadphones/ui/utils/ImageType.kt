/*
 * Resolves an Android drawable resource id for a device, per image slot, by looking up the device
 * type first and then its color. Each enum constant supplies a two-level map from type to a
 * color-to-drawable map. Every inner map carries a withDefault fallback, so an unlisted color
 * still yields that type's default picture, while an unlisted type yields 0. The public getImage
 * first folds the device's color into one of the codes P1, P2, E1 or P3, then passes type and code
 * to the private getImage, which does both lookups. Because mapping is a getter, all maps are
 * rebuilt on every call and nothing is kept between calls.
 */
package com.bramevel.adidasheadphones.ui.utils

import com.bramevel.adidasheadphones.R
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

/**
 * Each constant is one image slot and must override mapping. A slot with no entry for a device
 * type makes getImage return 0, which Android never assigns as a resource id, so callers receive a
 * no-image value rather than an exception.
 */
enum class ImageType {
    /**
     * Lists nine device types. ASLLANI_RAW and ASLLANI carry identical color maps, so both show
     * the same picture. Example: a DESIR device colored CORAL becomes E1 and gets
     * home_image_rpd01_green.
     */
    HOME {
        // The get() body runs on every read of mapping and builds fresh maps each time. Reading it
        // repeatedly therefore allocates repeatedly, and no constant holds cached state.
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.ARNOLD to mapOf(
                            BLEDevice.Color.P1 to R.drawable.home_image,
                            BLEDevice.Color.P2 to R.drawable.home_image_rpt01_light,
                            BLEDevice.Color.E1 to R.drawable.home_image_rpt01_coral
                    ).withDefault { R.drawable.home_image },
                    BLEDevice.Type.FREEMAN to mapOf(
                            BLEDevice.Color.P1 to R.drawable.home_image_fwd01,
                            BLEDevice.Color.P2 to R.drawable.home_image_fwd01_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.home_image_fwd01_coral
                    ).withDefault { R.drawable.home_image_fwd01 },
                    BLEDevice.Type.DESIR to mapOf(
                            BLEDevice.Color.P1 to R.drawable.home_image_rpd01_night,
                            BLEDevice.Color.P2 to R.drawable.home_image_rpd01_light,
                            BLEDevice.Color.E1 to R.drawable.home_image_rpd01_green
                    ).withDefault { R.drawable.home_image_rpd01_night },
                    BLEDevice.Type.OWENS to mapOf(
                            BLEDevice.Color.P1 to R.drawable.home_image_fwd02_nightgrey
                    ).withDefault { R.drawable.home_image_fwd02_nightgrey },
                    BLEDevice.Type.DUPLANTIS to mapOf(
                            BLEDevice.Color.P1 to R.drawable.home_duplantis_nightgrey,
                            BLEDevice.Color.P2 to R.drawable.home_duplantis_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.home_duplantis_indigo
                    ).withDefault { R.drawable.home_duplantis_nightgrey },
                    BLEDevice.Type.KALLA to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_placeholder
                    ).withDefault { R.drawable.thumbnail_placeholder },
                    BLEDevice.Type.INFINITE to mapOf(
                            BLEDevice.Color.P1 to R.drawable.home_image_infinite_nightgrey
                    ).withDefault { R.drawable.home_image_infinite_nightgrey },
                    BLEDevice.Type.ASLLANI_RAW to mapOf(
                            BLEDevice.Color.P1 to R.drawable.home_asllani_nightgrey,
                            BLEDevice.Color.P2 to R.drawable.home_asllani_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.home_asllani_indigo
                    ).withDefault { R.drawable.home_asllani_nightgrey },
                    BLEDevice.Type.ASLLANI to mapOf(
                            BLEDevice.Color.P1 to R.drawable.home_asllani_nightgrey,
                            BLEDevice.Color.P2 to R.drawable.home_asllani_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.home_asllani_indigo
                    ).withDefault { R.drawable.home_asllani_nightgrey }
            )
    },
    /**
     * ASLLANI_RAW and ASLLANI have no entry here, so they get 0. OWENS and INFINITE list only P1,
     * so any other code falls to the default. For example, OWENS colored LIGHT becomes P2 and ends
     * on found_fwd02_nightgrey.
     */
    PAIRING_INDICATION {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.ARNOLD to mapOf(
                            BLEDevice.Color.P1 to R.drawable.pairing_done_image,
                            BLEDevice.Color.P2 to R.drawable.pairing_done_image_rpt01_light,
                            BLEDevice.Color.E1 to R.drawable.pairing_done_image_rpt01_coral
                    ).withDefault { R.drawable.pairing_done_image },
                    BLEDevice.Type.FREEMAN to mapOf(
                            BLEDevice.Color.P1 to R.drawable.pairing_done_image_fwd01,
                            BLEDevice.Color.P2 to R.drawable.pairing_done_image_fwd01_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.pairing_done_image_fwd01_coral
                    ).withDefault { R.drawable.pairing_done_image_fwd01 },
                    BLEDevice.Type.DESIR to mapOf(
                            BLEDevice.Color.P1 to R.drawable.pairing_done_image_rpd01_night,
                            BLEDevice.Color.P2 to R.drawable.pairing_done_image_rpd01_light,
                            BLEDevice.Color.E1 to R.drawable.pairing_done_image_rpd01_green
                    ).withDefault { R.drawable.pairing_done_image_rpd01_night },
                    BLEDevice.Type.OWENS to mapOf(
                            BLEDevice.Color.P1 to R.drawable.found_fwd02_nightgrey
                    ).withDefault { R.drawable.found_fwd02_nightgrey },
                    BLEDevice.Type.DUPLANTIS to mapOf(
                            BLEDevice.Color.P1 to R.drawable.found_duplantis_nightgrey,
                            BLEDevice.Color.P2 to R.drawable.found_duplantis_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.found_duplantis_indigo
                    ).withDefault { R.drawable.found_duplantis_nightgrey },
                    BLEDevice.Type.KALLA to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_placeholder
                    ).withDefault { R.drawable.thumbnail_placeholder },
                    BLEDevice.Type.INFINITE to mapOf(
                            BLEDevice.Color.P1 to R.drawable.found_infinite_nightgrey
                    ).withDefault { R.drawable.found_infinite_nightgrey },
            )
    },

    /**
     * INFINITE borrows USP4's color map at call time. This works even though USP4 is declared
     * later, because mapping is evaluated lazily on each access. The outer maps have no default,
     * so getValue here throws NoSuchElementException if USP4 ever loses its INFINITE key. The
     * borrowed map is keyed only by DARK, which getProtocolColorCode never produces, so the
     * picture always comes from that map's default.
     */
    GUIDE_AB {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.ARNOLD to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_ab_image,
                            BLEDevice.Color.P2 to R.drawable.guide_ab_image_rpt01_light,
                            BLEDevice.Color.E1 to R.drawable.guide_ab_image_rpt01_coral
                    ).withDefault { R.drawable.guide_ab_image },
                    BLEDevice.Type.FREEMAN to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_ab_image_fwd01,
                            BLEDevice.Color.P2 to R.drawable.guide_ab_image_fwd01_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.guide_ab_image_fwd01_coral
                    ).withDefault { R.drawable.guide_ab_image_fwd01 },
                    BLEDevice.Type.DESIR to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_ab_image_rpd01_night,
                            BLEDevice.Color.P2 to R.drawable.guide_ab_image_rpd01_light,
                            BLEDevice.Color.E1 to R.drawable.guide_ab_image_rpd01_green
                    ).withDefault { R.drawable.guide_ab_image_rpd01_night },
                    BLEDevice.Type.INFINITE to USP4.mapping.getValue(BLEDevice.Type.INFINITE)
            )
    },

    /**
     * Only ARNOLD is mapped, so every other device type gets 0 for this slot.
     */
    GUIDE_EQ {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.ARNOLD to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_eq_image,
                            BLEDevice.Color.P2 to R.drawable.guide_eq_image_rpt01_light,
                            BLEDevice.Color.E1 to R.drawable.guide_eq_image_rpt01_coral
                    ).withDefault { R.drawable.guide_eq_image }
            )
    },

    /**
     * ARNOLD has no entry here and gets 0. KALLA shows thumbnail_placeholder for every color,
     * because its only key and its default are the same drawable.
     */
    GUIDE_ERGO {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.FREEMAN to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_ergo_image_fwd01,
                            BLEDevice.Color.P2 to R.drawable.guide_ergo_image_fwd01_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.guide_ergo_image_fwd01_coral
                    ).withDefault { R.drawable.guide_ergo_image_fwd01 },
                    BLEDevice.Type.DESIR to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_ergo_image_rpd01_night,
                            BLEDevice.Color.P2 to R.drawable.guide_ergo_image_rpd01_light,
                            BLEDevice.Color.E1 to R.drawable.guide_ergo_image_rpd01_green
                    ).withDefault { R.drawable.guide_ergo_image_rpd01_night },
                    BLEDevice.Type.OWENS to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_ergo_fwd02_nightgrey
                    ).withDefault { R.drawable.guide_ergo_fwd02_nightgrey },
                    BLEDevice.Type.KALLA to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_placeholder
                    ).withDefault { R.drawable.thumbnail_placeholder },
            )
    },
    /**
     * Only FREEMAN and DESIR are mapped. Any other type, including OWENS, which appears in the
     * neighbouring guide slots, gets 0.
     */
    GUIDE_KNOB {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.FREEMAN to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_knob_image_fwd01,
                            BLEDevice.Color.P2 to R.drawable.guide_knob_image_fwd01_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.guide_knob_image_fwd01_coral
                    ).withDefault { R.drawable.guide_knob_image_fwd01 },
                    BLEDevice.Type.DESIR to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_knob_image_rpd01_night,
                            BLEDevice.Color.P2 to R.drawable.guide_knob_image_rpd01_light,
                            BLEDevice.Color.E1 to R.drawable.guide_knob_image_rpd01_green
                    ).withDefault { R.drawable.guide_knob_image_rpd01_night },
            )
    },
    /**
     * Only KALLA is mapped, and it gets the placeholder whatever its color.
     */
    GUIDE_ANC {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.KALLA to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_placeholder
                    ).withDefault { R.drawable.thumbnail_placeholder },
            )
    },
    /**
     * OWENS and KALLA each have a single drawable, returned for any color code. All other types
     * get 0.
     */
    GUIDE_AWARENESS {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.OWENS to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_awareness_fwd02_nightgrey
                    ).withDefault { R.drawable.guide_awareness_fwd02_nightgrey },
                    BLEDevice.Type.KALLA to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_placeholder
                    ).withDefault { R.drawable.thumbnail_placeholder },
            )
    },
    /**
     * Only OWENS is mapped. Its single drawable is both the P1 entry and the default, so its color
     * never changes the result.
     */
    GUIDE_IPX {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.OWENS to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_ipx_fwd02_nightgrey
                    ).withDefault { R.drawable.guide_ipx_fwd02_nightgrey }
            )
    },
    /**
     * DUPLANTIS reuses USP2's DUPLANTIS map, which is empty with default 0, so DUPLANTIS gets 0
     * for every color. ASLLANI is listed but ASLLANI_RAW is not, so ASLLANI_RAW reaches the `?: 0`
     * branch instead.
     */
    GUIDE_TOUCH_CONTROLS {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.OWENS to mapOf(
                            BLEDevice.Color.P1 to R.drawable.guide_touch_controls_fwd02_nightgrey
                    ).withDefault { R.drawable.guide_touch_controls_fwd02_nightgrey },
                    BLEDevice.Type.DUPLANTIS to USP2.mapping.getValue(BLEDevice.Type.DUPLANTIS),
                    BLEDevice.Type.KALLA to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_placeholder
                    ).withDefault { R.drawable.thumbnail_placeholder },
                    BLEDevice.Type.ASLLANI to mapOf(
                            BLEDevice.Color.P1 to R.drawable.found_asllani_nightgrey,
                            BLEDevice.Color.P2 to R.drawable.found_asllani_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.found_asllani_indigo
                    ).withDefault { R.drawable.found_asllani_nightgrey },
            )
    },

    /**
     * Covers the same nine types as HOME, with KALLA again on the placeholder. An ARNOLD device
     * colored P3 has no P3 key, so it gets thumbnail_image from the default.
     */
    THUMBNAIL {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.ARNOLD to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_image,
                            BLEDevice.Color.P2 to R.drawable.thumbnail_image_rpt01_light,
                            BLEDevice.Color.E1 to R.drawable.thumbnail_image_rpt01_coral
                    ).withDefault { R.drawable.thumbnail_image },
                    BLEDevice.Type.FREEMAN to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_image_fwd01,
                            BLEDevice.Color.P2 to R.drawable.thumbnail_image_fwd01_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.thumbnail_image_fwd01_coral
                    ).withDefault { R.drawable.thumbnail_image_fwd01 },
                    BLEDevice.Type.DESIR to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_image_rpd01_night,
                            BLEDevice.Color.P2 to R.drawable.thumbnail_image_rpd01_light,
                            BLEDevice.Color.E1 to R.drawable.thumbnail_image_rpd01_green
                    ).withDefault { R.drawable.thumbnail_image_rpd01_night },
                    BLEDevice.Type.DUPLANTIS to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_image_duplantis_nightgrey,
                            BLEDevice.Color.P2 to R.drawable.thumbnail_image_duplantis_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.thumbnail_image_duplantis_indigo
                    ).withDefault { R.drawable.thumbnail_image_duplantis_nightgrey },
                    BLEDevice.Type.KALLA to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_placeholder
                    ).withDefault { R.drawable.thumbnail_placeholder },
                    BLEDevice.Type.OWENS to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_image_fwd02_nightgrey
                    ).withDefault { R.drawable.thumbnail_image_fwd02_nightgrey },
                    BLEDevice.Type.INFINITE to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_image_infinite_nightgrey
                    ).withDefault { R.drawable.thumbnail_image_infinite_nightgrey },
                    BLEDevice.Type.ASLLANI_RAW to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_image_asllani_nightgrey,
                            BLEDevice.Color.P2 to R.drawable.thumbnail_image_asllani_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.thumbnail_image_asllani_indigo
                    ).withDefault { R.drawable.thumbnail_image_asllani_nightgrey },
                    BLEDevice.Type.ASLLANI to mapOf(
                            BLEDevice.Color.P1 to R.drawable.thumbnail_image_asllani_nightgrey,
                            BLEDevice.Color.P2 to R.drawable.thumbnail_image_asllani_lightgrey,
                            BLEDevice.Color.E1 to R.drawable.thumbnail_image_asllani_indigo
                    ).withDefault { R.drawable.thumbnail_image_asllani_nightgrey },
            )
    },

    /**
     * USP1 to USP4 key INFINITE only by DARK. Because the public getImage turns DARK into P1
     * before the lookup, that key is never hit, and the same drawable comes back through the
     * default. USP1 has no DUPLANTIS or ASLLANI picture: their empty maps default to 0, yet the
     * type key exists, so outer getValue calls succeed. USP2 to USP4 give them their generic
     * pictures through the ImageTypeUspN<Type>Default objects.
     */
    USP1 {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.INFINITE to mapOf(
                            BLEDevice.Color.DARK to R.drawable.onboarding_usp1_infinite_nightgrey
                    ).withDefault { R.drawable.onboarding_usp1_infinite_nightgrey },
                    BLEDevice.Type.DUPLANTIS to emptyMap<BLEDevice.Color, Int>().withDefault { 0 },
                    BLEDevice.Type.ASLLANI to emptyMap<BLEDevice.Color, Int>().withDefault { 0 },
            )
    },
    /**
     * GUIDE_TOUCH_CONTROLS reads this constant's DUPLANTIS map, so editing that entry changes the
     * touch-controls result too. Removing it makes that getter throw.
     */
    USP2 {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.INFINITE to mapOf(
                            BLEDevice.Color.DARK to R.drawable.onboarding_usp2_infinite_nightgrey_300
                    ).withDefault(ImageTypeUsp2InfiniteDefault),
                    BLEDevice.Type.DUPLANTIS to emptyMap<BLEDevice.Color, Int>().withDefault(ImageTypeUsp2DuplantisDefault),
                    BLEDevice.Type.ASLLANI to emptyMap<BLEDevice.Color, Int>().withDefault(ImageTypeUsp2AsllaniDefault),
            )
    },
    /**
     * Same layout as USP2. INFINITE resolves to its single drawable for any color, and DUPLANTIS
     * and ASLLANI to their generic pictures.
     */
    USP3 {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.INFINITE to mapOf(
                            BLEDevice.Color.DARK to R.drawable.onboarding_usp3_infinite_nightgrey
                    ).withDefault(ImageTypeUsp3InfiniteDefault),
                    BLEDevice.Type.DUPLANTIS to emptyMap<BLEDevice.Color, Int>().withDefault(ImageTypeUsp3DuplantisDefault),
                    BLEDevice.Type.ASLLANI to emptyMap<BLEDevice.Color, Int>().withDefault(ImageTypeUsp3AsllaniDefault),
            )
    },
    /**
     * GUIDE_AB reads this constant's INFINITE map. Removing that key makes GUIDE_AB's getter
     * throw, and changing its drawable changes GUIDE_AB's INFINITE picture.
     */
    USP4 {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.INFINITE to mapOf(
                            BLEDevice.Color.DARK to R.drawable.onboarding_usp4_infinite_nightgrey
                    ).withDefault(ImageTypeUsp4InfiniteDefault),
                    BLEDevice.Type.DUPLANTIS to emptyMap<BLEDevice.Color, Int>().withDefault(ImageTypeUsp4DuplantisDefault),
                    BLEDevice.Type.ASLLANI to emptyMap<BLEDevice.Color, Int>().withDefault(ImageTypeUsp4AsllaniDefault),
            )
    },
    /**
     * Unlike USP1 to USP4, DUPLANTIS and ASLLANI have no key here. They reach the `?: 0` branch
     * rather than an empty default map, and the result is 0 either way.
     */
    USP5 {
        override val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>
            get() = mapOf(
                    BLEDevice.Type.INFINITE to mapOf(
                            BLEDevice.Color.DARK to R.drawable.onboarding_usp5_infinite_nightgrey
                    ).withDefault(ImageTypeUsp5InfiniteDefault),
            )
    };

    /**
     * [mapping] - device type mapped on color mapped on drawable
     */
    abstract val mapping: Map<BLEDevice.Type, Map<BLEDevice.Color, Int>>

    // getValue falls back to the color map's default image for colors that are not listed
    @Suppress("DuplicatedCode")
    private fun getImage(deviceType: BLEDevice.Type?, colorCode: BLEDevice.Color?): Int =
            if (deviceType != null && colorCode != null) {
                // mapping[deviceType] is null for an unlisted type, so `?: 0` supplies the result.
                // For a listed type, getValue honours withDefault, so a missing code such as P3
                // returns the type's default instead of throwing. Each evaluation rebuilds this
                // constant's whole map.
                mapping[deviceType]?.getValue(colorCode)
                        ?: 0
            } else {
                // A missing type or a missing color, which includes a null device, ends here with
                // 0 without reading mapping.
                0
            }


    /**
     * Folds every named color into the codes used as inner keys. The when has no else branch and
     * is used as an expression, so the compiler forces a branch for each Color constant. Adding a
     * constant to Color fails compilation until it is placed here.
     */
    private fun getProtocolColorCode(colorCode: BLEDevice.Color?) = when (colorCode) {
        // Keeps null as null so that the private getImage takes its 0 branch.
        null -> null
        // P3 passes through, but no map lists P3, so it always lands on a type's default image.
        // For example, ARNOLD on HOME gives home_image.
        BLEDevice.Color.P1, BLEDevice.Color.P2, BLEDevice.Color.E1, BLEDevice.Color.P3 -> colorCode
        // DARK and NIGHTGREY both become P1. This is why the DARK keys in the USP maps are never
        // matched directly.
        BLEDevice.Color.DARK, BLEDevice.Color.NIGHTGREY -> BLEDevice.Color.P1
        // LIGHT becomes P2. For example, a FREEMAN device on THUMBNAIL resolves to
        // thumbnail_image_fwd01_lightgrey.
        BLEDevice.Color.LIGHT -> BLEDevice.Color.P2
        // CORAL and MINT share E1, so both show the same picture. For example, DESIR on HOME gives
        // home_image_rpd01_green and ARNOLD gives home_image_rpt01_coral.
        BLEDevice.Color.CORAL, BLEDevice.Color.MINT -> BLEDevice.Color.E1
    }

    /**
     * Public entry point: a null device makes both arguments null and returns 0. Trace: an OWENS
     * device colored CORAL asking HOME becomes E1. The OWENS map lists only P1, so getValue falls
     * to the default and returns home_image_fwd02_nightgrey.
     */
    @Suppress("DuplicatedCode")
    fun getImage(device: BLEDevice?): Int =
            getImage(device?.deviceType, getProtocolColorCode(device?.color))
}
