/*
 * Pairs a selection flag with whether the change should animate.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

data class ShowDetailedSolarView
	(
	val isSelected: Boolean,
	var animateTransition: Boolean
)
