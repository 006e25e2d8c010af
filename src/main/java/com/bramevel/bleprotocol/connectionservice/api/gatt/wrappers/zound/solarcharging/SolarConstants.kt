/*
 * Declares file-private integer constants for the values zero, one, three, four, six and seven.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

private const val valueZero = 0
private const val valueOne = 1
private const val valueThree = 3
private const val valueFour = 4
private const val valueSix = 6
private const val valueSeven = 7
