/*
 * Layout of the action button configuration: SCHEME_1 is plain 5-byte records (button id and four
 * actions); SCHEME_2 starts with FF, the button count and the action count.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class ActionButtonScheme {
    SCHEME_1,
    SCHEME_2,
}
