/*
 * Holds the action-button setup of a pair of earbuds as one immutable value per side, plus the
 * scheme. It also works out which preset the pair matches. Presets are applied by rebuilding both
 * sides through the private builders, and configType runs the left side through those same
 * builders and compares the results. Updates return copies.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ActionButtonScheme
import timber.log.Timber

/**
 * AB configuration consisting of 2 action button configurations (left & right)
 */
data class EarbudsABConfiguration(
	val leftConfig: ABData,
	val rightConfig: ABData,
	override val scheme: ActionButtonScheme
) : ActionButtonModel(scheme) {

	/**
	 * Calculates type of configuration for whole AB based on left configuration action set.
	 * Unrecognized action sets are treated as standard.
	 */
	val configType: ABDataType
		get() = when (scheme) {
			// SCHEME_1 never reports a preset; only SCHEME_2 is matched against the two builders.
			ActionButtonScheme.SCHEME_1 -> ABDataType.OTHER
			ActionButtonScheme.SCHEME_2 -> when {
				// Only the left side is checked, so the right side never affects the result.
				leftConfig == buildMiniConfig(leftConfig) -> ABDataType.MINI
				leftConfig == buildStandardConfig(leftConfig) -> ABDataType.STANDARD
				else -> ABDataType.STANDARD.also {
					Timber.w("Configuration not recognized: $leftConfig, returning $it")
				}
			}
		}

	fun withUpdatedButton(newABData: ABData): EarbudsABConfiguration =
		when (newABData.abType) {
			// copy keeps the other side and the scheme unchanged.
			ABType.LEFT -> this.copy(leftConfig = newABData)
			ABType.RIGHT -> this.copy(rightConfig = newABData)
			else -> throw IllegalArgumentException("Unsupported button type: ${newABData.abType}")
		}

	fun toMiniConfiguration(): EarbudsABConfiguration =
		EarbudsABConfiguration(
			buildMiniConfig(leftConfig),
			buildMiniConfig(rightConfig),
			scheme
		)


	fun toStandardConfiguration(): EarbudsABConfiguration =
		EarbudsABConfiguration(
			buildStandardConfig(leftConfig),
			buildStandardConfig(rightConfig),
			scheme
		)

	/**
	 * Needs at least four actions, since index 3 is read and kept. Any fifth or later entries
	 * collapse into a single SPOTIFY_TAP_GO, so six actions in yield five out.
	 */
	private fun buildMiniConfig(abData: ABData): ABData =
		ABData(
			abType = abData.abType,
			actions = ArrayList(
				listOf(
					ABActionType.NONE,
					ABActionType.PLAY_PAUSE_ANSWER_END_CALL,
					ABActionType.REJECT_CALL,
					abData.actions[3],
					if (abData.actions.size > 4) ABActionType.SPOTIFY_TAP_GO else null
				).filterNotNull()
			)
		)

	private fun buildStandardConfig(abData: ABData): ABData =
		ABData(
			abType = abData.abType,
			actions = ArrayList(
				listOf(
					ABActionType.PLAY_PAUSE_ANSWER_END_CALL,
					ABActionType.SKIP_FORWARD_REJECT_CALL,
					ABActionType.SKIP_BACK,
					abData.actions[3],
					if (abData.actions.size > 4) ABActionType.SPOTIFY_TAP_GO else null
				).filterNotNull()
			)
		)
}
