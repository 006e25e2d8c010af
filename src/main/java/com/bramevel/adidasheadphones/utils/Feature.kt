package com.bramevel.adidasheadphones.utils

/**
 * Which kind of action button a device has: one button, or one on each earbud.
 */
enum class Feature {
    ACTION_BUTTON_SINGLE,
    ACTION_BUTTON_EARBUDS
}
