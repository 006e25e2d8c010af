/*
 * Declares an integer constant of 1 that is visible only inside this file.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

private const val DEFAULT_VALUE = 1
