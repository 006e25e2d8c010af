/*
 * Typed arguments for the web view screen: an int "headerId" and a non-null String "webUrl", both
 * required. fromBundle and fromSavedStateHandle validate them and copy them into a private
 * HashMap. They fail fast with IllegalArgumentException when either key is missing or the URL is
 * null. toBundle and toSavedStateHandle write the values back out, and the nested builder applies
 * the same rules for callers that assemble arguments themselves.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisApp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class WebViewFragmentArgs implements NavArgs {
	private final HashMap arguments = new HashMap();

	private WebViewFragmentArgs() {
	}

	private WebViewFragmentArgs(HashMap argumentsMap) {
		this.arguments.putAll(argumentsMap);
	}

	@NonNull
	public static WebViewFragmentArgs fromSavedStateHandle(
			@NonNull androidx.lifecycle.SavedStateHandle savedStateHandle) {
		WebViewFragmentArgs __result = new WebViewFragmentArgs();
		// The header id is checked first, so a source missing both keys reports headerId.
		if (savedStateHandle.contains("headerId")) {
			int headerId;
			// The stored Integer is unboxed into the int, so the handle must hold a non-null value
			// under this key.
			headerId = savedStateHandle.get("headerId");
			__result.arguments.put("headerId", headerId);
		} else {
			throw new IllegalArgumentException("Required argument \"headerId\" is missing and does not have an android:defaultValue");
		}
		if (savedStateHandle.contains("webUrl")) {
			@NonNull
			String webUrl;
			webUrl = savedStateHandle.get("webUrl");
			// Presence alone is not enough for the URL: a key that maps to null is rejected as
			// well.
			if (webUrl == null) {
				throw new IllegalArgumentException("Argument \"webUrl\" is marked as non-null but was passed a null value.");
			}
			__result.arguments.put("webUrl", webUrl);
		} else {
			throw new IllegalArgumentException("Required argument \"webUrl\" is missing and does not have an android:defaultValue");
		}
		return __result;
	}

	@NonNull
	public static WebViewFragmentArgs fromBundle(@NonNull Bundle bundle) {
		WebViewFragmentArgs __result = new WebViewFragmentArgs();
		// The class loader is set before reading so the bundle unparcels its values with this
		// app's loader.
		bundle.setClassLoader(WebViewFragmentArgs.class.getClassLoader());
		if (bundle.containsKey("headerId")) {
			int headerId;
			headerId = bundle.getInt("headerId");
			__result.arguments.put("headerId", headerId);
		} else {
			throw new IllegalArgumentException("Required argument \"headerId\" is missing and does not have an android:defaultValue");
		}
		if (bundle.containsKey("webUrl")) {
			@NonNull
			String webUrl;
			webUrl = bundle.getString("webUrl");
			if (webUrl == null) {
				throw new IllegalArgumentException("Argument \"webUrl\" is marked as non-null but was passed a null value.");
			}
			__result.arguments.put("webUrl", webUrl);
		} else {
			throw new IllegalArgumentException("Required argument \"webUrl\" is missing and does not have an android:defaultValue");
		}
		return __result;
	}

	public int getHeaderId() {
		// Unboxes the stored Integer. Both readers and the builder always store this key, so the
		// lookup always has a value.
		return (Integer) arguments.get("headerId");
	}

	@NonNull
	public String getWebUrl() {
		return (String) arguments.get("webUrl");
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public Bundle toBundle() {
		Bundle __outBundle = new Bundle();
		// Instances always hold both keys, so these checks simply copy both values; nothing is
		// written for a key that is absent.
		if (arguments.containsKey("headerId")) {
			int headerId = (Integer) arguments.get("headerId");
			__outBundle.putInt("headerId", headerId);
		}
		if (arguments.containsKey("webUrl")) {
			String webUrl = (String) arguments.get("webUrl");
			__outBundle.putString("webUrl", webUrl);
		}
		return __outBundle;
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public androidx.lifecycle.SavedStateHandle toSavedStateHandle() {
		androidx.lifecycle.SavedStateHandle __outSavedStateHandle = new androidx.lifecycle.SavedStateHandle();
		if (arguments.containsKey("headerId")) {
			int headerId = (Integer) arguments.get("headerId");
			__outSavedStateHandle.set("headerId", headerId);
		}
		if (arguments.containsKey("webUrl")) {
			String webUrl = (String) arguments.get("webUrl");
			__outSavedStateHandle.set("webUrl", webUrl);
		}
		return __outSavedStateHandle;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		WebViewFragmentArgs that = (WebViewFragmentArgs) object;
		// Key presence is compared before values, so the comparison stays consistent with how the
		// map was filled.
		if (arguments.containsKey("headerId") != that.arguments.containsKey("headerId")) {
			return false;
		}
		if (getHeaderId() != that.getHeaderId()) {
			return false;
		}
		if (arguments.containsKey("webUrl") != that.arguments.containsKey("webUrl")) {
			return false;
		}
		if (getWebUrl() != null ? !getWebUrl().equals(that.getWebUrl()) : that.getWebUrl() != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// For headerId 5 and webUrl "x": 31*1+5 = 36, then 36*31 = 1116 plus "x".hashCode() of
		// 120, giving 1236.
		result = 31 * result + getHeaderId();
		result = 31 * result + (getWebUrl() != null ? getWebUrl().hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "WebViewFragmentArgs{" +
				"headerId=" + getHeaderId() +
				", webUrl=" + getWebUrl() +
		"}";
	}

	public static final class WebViewFragmentArgsBuilder {
		private final HashMap arguments = new HashMap();

		/**
		 * headerId is stored before the URL is checked. A null URL throws from the constructor, so
		 * no builder ever exists holding only one key.
		 */
		public WebViewFragmentArgsBuilder(int headerId, @NonNull String webUrl) {
			arguments.put("headerId", headerId);
			if (webUrl == null) {
				throw new IllegalArgumentException("Argument \"webUrl\" is marked as non-null but was passed a null value.");
			}
			arguments.put("webUrl", webUrl);
		}

		/**
		 * Copies the original's map, so later setters on this builder leave the original
		 * unchanged.
		 */
		public WebViewFragmentArgsBuilder(@NonNull WebViewFragmentArgs original) {
			arguments.putAll(original.arguments);
		}

		@NonNull
		public WebViewFragmentArgs build() {
			// The private constructor copies the map again, so reusing the builder after build
			// does not alter the built object.
			WebViewFragmentArgs result = new WebViewFragmentArgs(arguments);
			return result;
		}

		@NonNull
		public WebViewFragmentArgsBuilder setHeaderId(int headerId) {
			this.arguments.put("headerId", headerId);
			return this;
		}

		@NonNull
		public WebViewFragmentArgsBuilder setWebUrl(@NonNull String webUrl) {
			// Applies the same null rule as the readers, so build never yields an instance whose
			// getWebUrl returns null.
			if (webUrl == null) {
				throw new IllegalArgumentException("Argument \"webUrl\" is marked as non-null but was passed a null value.");
			}
			this.arguments.put("webUrl", webUrl);
			return this;
		}

		public int getHeaderId() {
			return (Integer) arguments.get("headerId");
		}

		@NonNull
		public String getWebUrl() {
			return (String) arguments.get("webUrl");
		}
	}
}
