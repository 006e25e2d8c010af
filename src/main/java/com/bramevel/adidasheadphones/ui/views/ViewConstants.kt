/*
 * File-private text constant, reachable from this file only.
 */
package com.bramevel.adidasheadphones.ui.views

private const val emptyText = ""
