/*
 * Holds a button's colors per state; disabled and pressed default to the normal pair, so two
 * colors give one look.
 */
package com.bramevel.adidasheadphones.ui.composelibrary

import androidx.compose.ui.graphics.Color

data class AdidasButtonColors(
    val backgroundColor: Color,
    val contentColor: Color,
    val disabledBackgroundColor: Color = backgroundColor,
    val pressedBackgroundColor: Color = backgroundColor,
    val disabledContentColor: Color = contentColor,
    val pressedContentColor: Color = contentColor
)
