/*
 * Factory for every navigation action that leaves the settings screen. All methods except the last
 * return an ActionOnlyNavDirections holding only a resource action id and an empty argument
 * bundle, ready to pass straight to a NavController. actionToWebView instead forwards its header
 * id and URL to the shared WebViewDirections factory, so the web view action is defined in one
 * place and only reused here.
 */
package com.bramevel.adidasheadphones.ui.settings;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.WebViewDirections;

public class SettingsFragmentDirections {
	/**
	 * The private constructor leaves only the static factories usable.
	 */
	private SettingsFragmentDirections() {
	}

	@NonNull
	public static NavDirections actionToAboutThisApp() {
		// Each call returns a new object. ActionOnlyNavDirections instances with the same action
		// id compare equal, so results of repeated calls are interchangeable.
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_aboutThisAppFragment);
	}

	@NonNull
	public static NavDirections actionToAboutThisDevice() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_AboutThisDeviceSettingsFragment);
	}

	@NonNull
	public static NavDirections actionToAppConnection() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_appConnectionFragment);
	}

	@NonNull
	public static NavDirections actionToAbSettings() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_ABSettingsFragment);
	}

	@NonNull
	public static NavDirections actionToCustomActionSettings() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_customActionSettingsFragment);
	}

	@NonNull
	public static NavDirections actionToQualityProgramSettings() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_QualityProgramSettingsFragment);
	}

	@NonNull
	public static NavDirections actionToSpotifyTapSettings() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_SpotifyTapSettingsFragment);
	}

	@NonNull
	public static NavDirections actionToNoiseControlSettings() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_noiseControlSettingsFragment);
	}

	@NonNull
	public static NavDirections actionToUpdateCheck() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_updateCheckFragment);
	}

	@NonNull
	public static NavDirections actionToAutoPlayPauseSettings() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_AutoPlayPauseSettingsFragment);
	}

	@NonNull
	public static NavDirections actionToHelp() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_HelpFragment);
	}

	@NonNull
	public static NavDirections actionToInteractionSounds() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_interactionSoundsFragment);
	}

	@NonNull
	public static NavDirections actionToPowerFoyleMain() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_powerFoyleMainFragment);
	}

	@NonNull
	public static NavDirections actionToTouchControl() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_touchControlFragment);
	}

	@NonNull
	public static NavDirections actionToEq() {
		// actionToEq and actionToEqSettings use different action ids, so they are separate actions
		// in the navigation graph.
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_EQFragment);
	}

	@NonNull
	public static NavDirections actionToEqSettings() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_EQSettingsFragment);
	}

	@NonNull
	public static NavDirections actionToBatteryPreservation() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_batteryPreservationFragment);
	}

	@NonNull
	public static NavDirections actionToEcoCharging() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_ecoChargingFragment);
	}

	@NonNull
	public static NavDirections actionToNewsletterSettings() {
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_newsletterSettingsFragment);
	}

	@NonNull
	public static NavDirections actionToCustomActionSettingsPager() {
		// This action id differs from the one used by actionToCustomActionSettings, so the two are
		// distinct actions.
		return new ActionOnlyNavDirections(R.id.action_settingsFragment_to_customActionSettingsPagerFragment);
	}

	@NonNull
	public static WebViewDirections.ActionGlobalWebViewFragment actionToWebView(int headerId,
			@NonNull String webUrl) {
		// Both values go unchanged to WebViewDirections.actionGlobalWebViewFragment, and its
		// result is returned as is; webUrl must not be null.
		return WebViewDirections.actionGlobalWebViewFragment(headerId, webUrl);
	}
}
