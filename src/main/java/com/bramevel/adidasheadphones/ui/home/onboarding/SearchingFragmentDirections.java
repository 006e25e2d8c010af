/*
 * Supplies the navigation actions available from the searching screen as NavDirections objects,
 * each pairing a destination action id with its argument Bundle. Actions without arguments are
 * wrapped in ActionOnlyNavDirections. The device-list action has its own class holding an optional
 * "directConnectAddress". The globalAction methods return the objects built by GlobalDirections. A
 * caller gets an object from a static method, optionally sets arguments on it, then passes it to a
 * NavController.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.GlobalDirections;
import com.bramevel.adidasheadphones.R;

import java.util.HashMap;

public class SearchingFragmentDirections {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private SearchingFragmentDirections() {
    }

    @NonNull
    public static ActionSearchingFragmentToDeviceListFragment actionSearchingFragmentToDeviceListFragment() {
        // Returns a fresh object with no address set; call setDirectConnectAddress on it before
        // navigating to pass one.
        return new ActionSearchingFragmentToDeviceListFragment();
    }

    @NonNull
    public static NavDirections actionSearchingFragmentToNoDevicesFoundFragment(

    ) {
        return new ActionOnlyNavDirections(R.id.action_searchingFragment_to_noDevicesFoundFragment);
    }

    @NonNull
    public static NavDirections actionSearchingFragmentToHomeFragment(

    ) {
        return new ActionOnlyNavDirections(R.id.action_searchingFragment_to_homeFragment);
    }

    @NonNull
    public static GlobalDirections.ActionGlobalWelcomeFragment globalActionFifth(

    ) {
        // The globalAction methods add no logic and delegate to GlobalDirections, so callers reach
        // the shared actions through this screen's class.
        return GlobalDirections.actionGlobalWelcomeFragment();
    }

    @NonNull
    public static GlobalDirections.ActionGlobalToSearchingFragment globalActionFourth(

    ) {
        return GlobalDirections.actionGlobalToSearchingFragment();
    }

    @NonNull
    public static GlobalDirections.ActionGlobalPermissionMissing globalActionThird(

    ) {
        return GlobalDirections.actionGlobalPermissionMissing();
    }

    @NonNull
    public static NavDirections globalActionSecond(

    ) {
        return GlobalDirections.actionGlobalHomeFragment();
    }

    @NonNull
    public static NavDirections globalActionFirst(

    ) {
        return GlobalDirections.actionGlobalHomeConnectingFragment();
    }

    /**
     * Mutable: setter calls change this object in place and return it for chaining.
     */
    public static class ActionSearchingFragmentToDeviceListFragment implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionSearchingFragmentToDeviceListFragment() {
        }

        @NonNull
        public ActionSearchingFragmentToDeviceListFragment setDirectConnectAddress(@Nullable String directConnectAddress) {
            this.arguments.put("directConnectAddress", directConnectAddress);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Always writes the key, as null when it was never set, so the destination's argument
            // reader sees the key either way.
            if (arguments.containsKey("directConnectAddress")) {
                String directConnectAddress = (String) arguments.get("directConnectAddress");
                __result.putString("directConnectAddress", directConnectAddress);
            } else {
                __result.putString("directConnectAddress", null);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // The id comes from the app's resource class R and names this transition in the
            // navigation graph.
            return R.id.action_searchingFragment_to_deviceListFragment;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public String getDirectConnectAddress() {
            return (String) arguments.get("directConnectAddress");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionSearchingFragmentToDeviceListFragment that = (ActionSearchingFragmentToDeviceListFragment) object;
            // Presence of the key counts, so an object whose setter received null differs from one
            // whose setter was never called.
            if (arguments.containsKey("directConnectAddress") != that.arguments.containsKey("directConnectAddress")) {
                return false;
            }
            if (getDirectConnectAddress() != null ? !getDirectConnectAddress().equals(that.getDirectConnectAddress()) : that.getDirectConnectAddress() != null) {
                return false;
            }
            // The action id is compared last; two instances of this class always share it.
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getDirectConnectAddress() != null ? getDirectConnectAddress().hashCode() : 0);
            // For a null address this gives 31*(31*1+0)+id = 961+id. Int arithmetic wraps on
            // overflow, which a hash tolerates.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionSearchingFragmentToDeviceListFragment(actionId=" + getActionId() + "){"
                    + "directConnectAddress=" + getDirectConnectAddress()
                    + "}";
        }
    }
}
