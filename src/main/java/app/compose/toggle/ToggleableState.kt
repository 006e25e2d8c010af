package app.compose.toggle

import androidx.compose.ui.state.ToggleableState

/**
 * Converts a Boolean toggle state to Compose [ToggleableState].
 */
fun toToggleableState(value: Boolean): ToggleableState = if (value) ToggleableState.On else ToggleableState.Off
