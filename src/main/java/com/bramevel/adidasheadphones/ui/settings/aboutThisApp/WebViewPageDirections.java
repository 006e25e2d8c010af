/*
 * Gives this page access to the shared web view action by passing the header id and non-null URL
 * straight to WebViewDirections.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisApp;

import androidx.annotation.NonNull;

import com.bramevel.adidasheadphones.WebViewDirections;

public class WebViewPageDirections {
	private WebViewPageDirections() {
	}

	@NonNull
	public static WebViewDirections.ActionGlobalWebViewFragment actionToWebView(int headerId,
			@NonNull String webUrl) {
		return WebViewDirections.actionGlobalWebViewFragment(headerId, webUrl);
	}
}
