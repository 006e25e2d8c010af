/*
 * How FeatureManager decides on an SdkFeature: DYNAMIC from the characteristics the connected
 * device exposes, STATIC from its fixed per-type table.
 */
package com.bramevel.bleprotocol.connectionservice.api

enum class FeatureType {
    DYNAMIC,
    STATIC,
}
