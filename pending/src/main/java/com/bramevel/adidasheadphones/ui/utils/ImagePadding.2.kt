/*
 * Immutable value holding an image's padding on each of its four sides.
 */
package com.bramevel.adidasheadphones.ui.utils

data class ImagePadding(
	val left: Int,
	val top: Int,
	val right: Int,
	val bottom: Int
)
