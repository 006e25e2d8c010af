/*
 * Holds the one optional navigation argument of the searching screen: a nullable String stored in
 * a private map under the key "directConnectAddress". Instances come from a Bundle or a
 * SavedStateHandle through the static readers, or from the nested Builder. They convert back to
 * either container, so the argument survives the navigation back stack and saved state. The map,
 * not a field, records whether the key was ever set. As a result, equals treats "set to null" and
 * "never set" as different, even though the getter returns null for both.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class SearchingFragmentArgs implements NavArgs {
    /**
     * Raw map keyed by argument name. The two readers always insert the key, while an instance
     * built from an untouched Builder has none.
     */
    private final HashMap arguments = new HashMap();

    private SearchingFragmentArgs() {
    }

    private SearchingFragmentArgs(HashMap argumentsMap) {
        // Copies the entries into this object's own map, so later setter calls on the Builder that
        // supplied the map leave the built instance unchanged.
        this.arguments.putAll(argumentsMap);
    }

    @NonNull
    public static SearchingFragmentArgs fromSavedStateHandle(
            @NonNull SavedStateHandle savedStateHandle) {
        SearchingFragmentArgs __result = new SearchingFragmentArgs();
        // The key is stored even when the handle lacks it, as null, so a parsed instance always
        // reports the key as present.
        if (savedStateHandle.contains("directConnectAddress")) {
            String directConnectAddress;
            // The cast throws ClassCastException if the handle holds something other than a String
            // under this key.
            directConnectAddress = (String) savedStateHandle.get("directConnectAddress");
            __result.arguments.put("directConnectAddress", directConnectAddress);
        } else {
            __result.arguments.put("directConnectAddress", null);
        }
        return __result;
    }

    @NonNull
    public static SearchingFragmentArgs fromBundle(@NonNull Bundle bundle) {
        SearchingFragmentArgs __result = new SearchingFragmentArgs();
        // Sets the loader before any read, so parcelled values in the bundle are unmarshalled with
        // the app's class loader.
        bundle.setClassLoader(SearchingFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("directConnectAddress")) {
            String directConnectAddress;
            // Bundle.getString yields null when the stored value is not a String, so a wrong type
            // turns into a null address rather than an exception.
            directConnectAddress = bundle.getString("directConnectAddress");
            __result.arguments.put("directConnectAddress", directConnectAddress);
        } else {
            __result.arguments.put("directConnectAddress", null);
        }
        return __result;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public String getDirectConnectAddress() {
        return (String) arguments.get("directConnectAddress");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // A missing key and a null value both come out as a null entry in the Bundle, so toBundle
        // followed by fromBundle always yields an instance that has the key.
        if (arguments.containsKey("directConnectAddress")) {
            String directConnectAddress = (String) arguments.get("directConnectAddress");
            __result.putString("directConnectAddress", directConnectAddress);
        } else {
            __result.putString("directConnectAddress", null);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __result = new SavedStateHandle();
        if (arguments.containsKey("directConnectAddress")) {
            String directConnectAddress = (String) arguments.get("directConnectAddress");
            __result.set("directConnectAddress", directConnectAddress);
        } else {
            __result.set("directConnectAddress", null);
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
        SearchingFragmentArgs that = (SearchingFragmentArgs) object;
        // Presence is compared first. An instance from an empty Builder (key absent) is not equal
        // to one parsed from an empty Bundle (key present, null), even though both getters return
        // null.
        if (arguments.containsKey("directConnectAddress") != that.arguments.containsKey("directConnectAddress")) {
            return false;
        }
        if (getDirectConnectAddress() != null ? !getDirectConnectAddress().equals(that.getDirectConnectAddress()) : that.getDirectConnectAddress() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With a null address the result is 31*1+0 = 31. Presence of the key is not hashed, so the
        // two unequal cases above share this hash.
        result = 31 * result + (getDirectConnectAddress() != null ? getDirectConnectAddress().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SearchingFragmentArgs{"
                + "directConnectAddress=" + getDirectConnectAddress()
                + "}";
    }

    public static final class Builder {
        private final HashMap arguments = new HashMap();

        public Builder() {
        }

        public Builder(@NonNull SearchingFragmentArgs original) {
            // Copies the original's entries, so edits made through this Builder leave the original
            // untouched.
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public SearchingFragmentArgs build() {
            SearchingFragmentArgs result = new SearchingFragmentArgs(arguments);
            return result;
        }

        @Nullable
        @SuppressWarnings("unchecked")
        public String getDirectConnectAddress() {
            return (String) arguments.get("directConnectAddress");
        }

        @NonNull
        public Builder setDirectConnectAddress(@Nullable String directConnectAddress) {
            // Storing null still puts the key in the map, and that presence is what equals checks.
            this.arguments.put("directConnectAddress", directConnectAddress);
            return this;
        }
    }
}
