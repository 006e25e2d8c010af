/*
 * Reuses the shared web view action for this target, handing the header id and non-null URL
 * unchanged to WebViewDirections.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisApp;

import androidx.annotation.NonNull;

import com.bramevel.adidasheadphones.WebViewDirections;

public class WebViewTargetDirections {
	private WebViewTargetDirections() {
	}

	@NonNull
	public static WebViewDirections.ActionGlobalWebViewFragment actionToWebView(int headerId,
			@NonNull String webUrl) {
		return WebViewDirections.actionGlobalWebViewFragment(headerId, webUrl);
	}
}
