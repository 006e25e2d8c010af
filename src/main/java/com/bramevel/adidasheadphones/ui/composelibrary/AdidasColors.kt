/*
 * Defines the shared palette as ARGB values; transparent has zero alpha.
 */
package com.bramevel.adidasheadphones.ui.composelibrary

import androidx.compose.ui.graphics.Color

val black = Color(0xFF000000)
val gray = Color(0xFF616363)
val darkGray = Color(0xFF363738)
val white = Color(0xFFFFFFFF)
val transparent = Color(0x00000000)
