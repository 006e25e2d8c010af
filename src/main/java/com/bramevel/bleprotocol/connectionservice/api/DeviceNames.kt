/*
 * Device-name constants; the padded variant adds one trailing NUL character.
 */
package com.bramevel.bleprotocol.connectionservice.api

const val DEVICE_NAME_ADIDAS = "LE-adidas Z.N.E. 01"
const val DEVICE_NAME_ADIDAS_PADDED = "LE-adidas Z.N.E. 01\u0000"
const val DEVICE_NAME_MINOR = "LE-MINOR III"
