/*
 * Holds four per-side padding values in dp, which showImageSnackbar converts with dpToPx.
 */
package com.bramevel.adidasheadphones.ui.utils

data class ImagePadding(val left: Int, val top: Int, val right: Int, val bottom: Int)
