/*
 * Supplies the navigation actions leaving the no-devices-found screen. Its own action returns to
 * the searching screen and may carry an optional "directConnectAddress" String, held in a private
 * map until getArguments turns it into a Bundle. The five globalAction methods forward to
 * GlobalDirections. Callers take an object from a static method, optionally set the address, and
 * hand it to a NavController.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.GlobalDirections;
import com.bramevel.adidasheadphones.R;

import java.util.HashMap;

public class NoDevicesFoundFragmentDirections {
    /**
     * Private, so only the static factories are used.
     */
    private NoDevicesFoundFragmentDirections() {
    }

    @NonNull
    public static ActionNoDevicesFoundFragmentToSearchingFragment actionNoDevicesFoundFragmentToSearchingFragment(

    ) {
        // Returns a new object with no address; the Bundle will still contain the key, as null.
        return new ActionNoDevicesFoundFragmentToSearchingFragment();
    }

    @NonNull
    public static GlobalDirections.ActionGlobalWelcomeFragment globalActionFifth(

    ) {
        // The globalAction methods delegate with no added logic.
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

    public static class ActionNoDevicesFoundFragmentToSearchingFragment implements NavDirections {
        /**
         * Map stays empty until setDirectConnectAddress is called.
         */
        private final HashMap arguments = new HashMap();

        private ActionNoDevicesFoundFragmentToSearchingFragment() {
        }

        @NonNull
        public ActionNoDevicesFoundFragmentToSearchingFragment setDirectConnectAddress(@Nullable String directConnectAddress) {
            // Overwrites any earlier value and returns this for chaining; null still counts as
            // set.
            this.arguments.put("directConnectAddress", directConnectAddress);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // A never-set key and a null value produce the same Bundle entry, a null String, so
            // the receiving side cannot tell them apart.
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
            // Action id from R naming this transition in the navigation graph.
            return R.id.action_noDevicesFoundFragment_to_searchingFragment;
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
            ActionNoDevicesFoundFragmentToSearchingFragment that = (ActionNoDevicesFoundFragmentToSearchingFragment) object;
            // Unlike the Bundle, equals does tell a never-set key from a null one, through this
            // presence check.
            if (arguments.containsKey("directConnectAddress") != that.arguments.containsKey("directConnectAddress")) {
                return false;
            }
            if (getDirectConnectAddress() != null ? !getDirectConnectAddress().equals(that.getDirectConnectAddress()) : that.getDirectConnectAddress() != null) {
                return false;
            }
            // Compared after the arguments; always equal between two instances of this class.
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // A null address contributes 0, giving 31*31 + actionId = 961 + actionId.
            result = 31 * result + (getDirectConnectAddress() != null ? getDirectConnectAddress().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionNoDevicesFoundFragmentToSearchingFragment(actionId=" + getActionId() + "){"
                    + "directConnectAddress=" + getDirectConnectAddress()
                    + "}";
        }
    }
}
