/*
 * Navigation actions that leave the about-this-app screen. Two argument-free actions wrap resource
 * action ids, and a web view action forwards its header id and URL unchanged to the shared
 * WebViewDirections factory.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisApp;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.WebViewDirections;

public class AboutThisAppFragmentDirections {
	private AboutThisAppFragmentDirections() {
	}

	@NonNull
	public static NavDirections actionToFossSettings() {
		return new androidx.navigation.ActionOnlyNavDirections(R.id.action_aboutThisAppFragment_to_fossSettingsFragment);
	}

	@NonNull
	public static NavDirections actionToTermsConditions() {
		return new androidx.navigation.ActionOnlyNavDirections(R.id.action_AboutThisAppFragment_to_TermsConditionsFragment);
	}

	@NonNull
	public static WebViewDirections.ActionGlobalWebViewFragment actionToWebView(int headerId,
			@NonNull String webUrl) {
		// headerId and webUrl pass through unchanged; webUrl must not be null.
		return WebViewDirections.actionGlobalWebViewFragment(headerId, webUrl);
	}
}
