/*
 * Wraps composable content in MaterialTheme with the app typography; colors and shapes keep
 * Material defaults.
 */
package com.bramevel.adidasheadphones.ui.composelibrary

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun AdidasTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        typography = materialTypography,
        content = content
    )
}
