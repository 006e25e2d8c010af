/*
 * Carries the welcome screen's single optional argument: a nullable String kept in a private map
 * under "deviceAddress". It is read from a Bundle or SavedStateHandle, built with the nested
 * Builder, and written back to either container. The map remembers whether the key was set, which
 * equals checks along with the value.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class WelcomeFragmentArgs implements NavArgs {
    /**
     * Raw argument map. The readers always fill the key; an instance from an empty Builder does
     * not.
     */
    private final HashMap arguments = new HashMap();

    private WelcomeFragmentArgs() {
    }

    private WelcomeFragmentArgs(HashMap argumentsMap) {
        // Copies the entries, so the Builder's later changes don't reach this instance.
        this.arguments.putAll(argumentsMap);
    }

    @NonNull
    public static WelcomeFragmentArgs fromSavedStateHandle(
            @NonNull SavedStateHandle savedStateHandle) {
        WelcomeFragmentArgs __result = new WelcomeFragmentArgs();
        // Absent input still produces a null entry, so the parsed instance always has the key.
        if (savedStateHandle.contains("deviceAddress")) {
            String deviceAddress;
            // Throws ClassCastException if the handle holds a non-String under this key.
            deviceAddress = (String) savedStateHandle.get("deviceAddress");
            __result.arguments.put("deviceAddress", deviceAddress);
        } else {
            __result.arguments.put("deviceAddress", null);
        }
        return __result;
    }

    @NonNull
    public static WelcomeFragmentArgs fromBundle(@NonNull Bundle bundle) {
        WelcomeFragmentArgs __result = new WelcomeFragmentArgs();
        // The class loader is set before reading, so parcelled values in the bundle resolve with
        // the app's loader.
        bundle.setClassLoader(WelcomeFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("deviceAddress")) {
            String deviceAddress;
            // getString returns null for a missing or non-String value.
            deviceAddress = bundle.getString("deviceAddress");
            __result.arguments.put("deviceAddress", deviceAddress);
        } else {
            __result.arguments.put("deviceAddress", null);
        }
        return __result;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public String getDeviceAddress() {
        return (String) arguments.get("deviceAddress");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // Writes the key in every case, so round-tripping through fromBundle always gives an
        // instance with the key present.
        if (arguments.containsKey("deviceAddress")) {
            String deviceAddress = (String) arguments.get("deviceAddress");
            __result.putString("deviceAddress", deviceAddress);
        } else {
            __result.putString("deviceAddress", null);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __result = new SavedStateHandle();
        // Same rule as toBundle: a missing key is written as null.
        if (arguments.containsKey("deviceAddress")) {
            String deviceAddress = (String) arguments.get("deviceAddress");
            __result.set("deviceAddress", deviceAddress);
        } else {
            __result.set("deviceAddress", null);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        WelcomeFragmentArgs that = (WelcomeFragmentArgs) object;
        // An empty-Builder instance (no key) and a parsed instance with a null address are unequal
        // here, although both getters return null.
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
        // Null address hashes to 31; presence is not part of the hash.
        result = 31 * result + (getDeviceAddress() != null ? getDeviceAddress().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WelcomeFragmentArgs{"
                + "deviceAddress=" + getDeviceAddress()
                + "}";
    }

    public static final class Builder {
        private final HashMap arguments = new HashMap();

        public Builder() {
        }

        public Builder(@NonNull WelcomeFragmentArgs original) {
            // Copies the original's map so the original stays unchanged.
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public WelcomeFragmentArgs build() {
            WelcomeFragmentArgs result = new WelcomeFragmentArgs(arguments);
            return result;
        }

        @Nullable
        @SuppressWarnings("unchecked")
        public String getDeviceAddress() {
            return (String) arguments.get("deviceAddress");
        }

        @NonNull
        public Builder setDeviceAddress(@Nullable String deviceAddress) {
            // Null is stored as a present key, which affects equals.
            this.arguments.put("deviceAddress", deviceAddress);
            return this;
        }
    }
}
