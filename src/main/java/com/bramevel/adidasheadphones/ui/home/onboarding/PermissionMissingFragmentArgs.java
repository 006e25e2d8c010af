/*
 * Carries one optional, nullable "deviceAddress" string for the permission-missing screen, moving
 * it between a Bundle or SavedStateHandle and a typed getter. fromBundle and fromSavedStateHandle
 * read the key into a private HashMap, and toBundle and toSavedStateHandle write it back out. The
 * nested builder fills the same map for callers that create arguments themselves. A missing key is
 * never an error here; it becomes a stored null.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PermissionMissingFragmentArgs implements NavArgs {
	/**
	 * Holds argument values by key. Equality checks which keys are present as well as their
	 * values.
	 */
	private final HashMap arguments = new HashMap();

	private PermissionMissingFragmentArgs() {
	}

	private PermissionMissingFragmentArgs(HashMap argumentsMap) {
		this.arguments.putAll(argumentsMap);
	}

	@NonNull
	public static PermissionMissingFragmentArgs fromSavedStateHandle(@NonNull androidx.lifecycle.SavedStateHandle savedStateHandle) {
		PermissionMissingFragmentArgs __result = new PermissionMissingFragmentArgs();
		// Storing null when the key is absent means an instance read from saved state always
		// contains the key, so it equals one built with setDeviceAddress(null).
		if (savedStateHandle.contains("deviceAddress")) {
			String deviceAddress;
			deviceAddress = savedStateHandle.get("deviceAddress");
			__result.arguments.put("deviceAddress", deviceAddress);
		} else {
			__result.arguments.put("deviceAddress", null);
		}
		return __result;
	}

	@NonNull
	public static PermissionMissingFragmentArgs fromBundle(@NonNull Bundle bundle) {
		PermissionMissingFragmentArgs __result = new PermissionMissingFragmentArgs();
		// The class loader is set before containsKey so the bundle unparcels its contents with
		// this app's loader.
		bundle.setClassLoader(PermissionMissingFragmentArgs.class.getClassLoader());
		if (bundle.containsKey("deviceAddress")) {
			String deviceAddress;
			deviceAddress = bundle.getString("deviceAddress");
			__result.arguments.put("deviceAddress", deviceAddress);
		} else {
			__result.arguments.put("deviceAddress", null);
		}
		return __result;
	}

	@androidx.annotation.Nullable
	public String getDeviceAddress() {
		return (String) arguments.get("deviceAddress");
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public Bundle toBundle() {
		Bundle __outBundle = new Bundle();
		// The else branch still writes the key, so the output bundle always has "deviceAddress",
		// holding null when unset.
		if (arguments.containsKey("deviceAddress")) {
			String deviceAddress = (String) arguments.get("deviceAddress");
			__outBundle.putString("deviceAddress", deviceAddress);
		} else {
			__outBundle.putString("deviceAddress", null);
		}
		return __outBundle;
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public androidx.lifecycle.SavedStateHandle toSavedStateHandle() {
		androidx.lifecycle.SavedStateHandle __outSavedStateHandle = new androidx.lifecycle.SavedStateHandle();
		if (arguments.containsKey("deviceAddress")) {
			String deviceAddress = (String) arguments.get("deviceAddress");
			__outSavedStateHandle.set("deviceAddress", deviceAddress);
		} else {
			__outSavedStateHandle.set("deviceAddress", null);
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
		PermissionMissingFragmentArgs that = (PermissionMissingFragmentArgs) object;
		// Key presence is compared before values. A builder object never given an address has no
		// key, while fromBundle on an empty bundle stores the key with null. The two are therefore
		// unequal, even though both return null from getDeviceAddress and both hash to 31.
		if (arguments.containsKey("deviceAddress") != that.arguments.containsKey("deviceAddress")) {
			return false;
		}
		if (getDeviceAddress() != null ? !getDeviceAddress().equals(that.getDeviceAddress()) : that.getDeviceAddress() != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// A null address gives 31*1+0 = 31; otherwise the result is 31 plus the string's hash.
		result = 31 * result + (getDeviceAddress() != null ? getDeviceAddress().hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "PermissionMissingFragmentArgs{" +
				"deviceAddress=" + getDeviceAddress() +
		"}";
	}

	public static final class PermissionMissingFragmentArgsBuilder {
		private final HashMap arguments = new HashMap();

		public PermissionMissingFragmentArgsBuilder() {
		}

		/**
		 * Copies the original's map, so changes made through this builder do not reach the
		 * original.
		 */
		public PermissionMissingFragmentArgsBuilder(@NonNull PermissionMissingFragmentArgs original) {
			arguments.putAll(original.arguments);
		}

		@NonNull
		public PermissionMissingFragmentArgs build() {
			// The private constructor copies the map again, so setting values after build leaves
			// the built object unchanged.
			PermissionMissingFragmentArgs result = new PermissionMissingFragmentArgs(arguments);
			return result;
		}

		@androidx.annotation.Nullable
		public String getDeviceAddress() {
			return (String) arguments.get("deviceAddress");
		}

		@NonNull
		public PermissionMissingFragmentArgsBuilder setDeviceAddress(@androidx.annotation.Nullable String deviceAddress) {
			this.arguments.put("deviceAddress", deviceAddress);
			return this;
		}
	}
}
