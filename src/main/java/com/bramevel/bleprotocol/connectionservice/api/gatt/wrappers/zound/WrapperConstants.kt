/*
 * Declares a file-private integer constant equal to 1.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

private const val DEFAULT_VALUE = 1
