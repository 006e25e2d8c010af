/*
 * Lists the navigation actions leaving the pairing-mode screen. There is a plain transition to the
 * pairing-done screen, and a transition to the searching screen that can carry a
 * "directConnectAddress" String. Five globalAction methods forward to GlobalDirections. Each
 * method returns a NavDirections whose action id and argument Bundle a NavController uses; only
 * the searching-screen object holds state, in a private map filled by its setter.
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

public class EnablePairingModeFragmentDirections {
    /**
     * No instances are made; all access is through the static methods.
     */
    private EnablePairingModeFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionEnablePairingModeFragmentToPairingDoneFragment(

    ) {
        // No arguments are attached, so the destination receives an empty Bundle from this action.
        return new ActionOnlyNavDirections(R.id.action_enablePairingModeFragment_to_pairingDoneFragment);
    }

    @NonNull
    public static ActionEnablePairingModeFragmentToSearchingFragment actionEnablePairingModeFragmentToSearchingFragment(

    ) {
        // A new object on every call, so arguments set for one navigation never leak into another.
        return new ActionEnablePairingModeFragmentToSearchingFragment();
    }

    @NonNull
    public static NavDirections globalActionFirst(

    ) {
        // Forwarding only; the returned object is whatever GlobalDirections builds.
        return GlobalDirections.actionGlobalHomeConnectingFragment();
    }

    @NonNull
    public static NavDirections globalActionSecond(

    ) {
        return GlobalDirections.actionGlobalHomeFragment();
    }

    @NonNull
    public static GlobalDirections.ActionGlobalPermissionMissing globalActionThird(

    ) {
        return GlobalDirections.actionGlobalPermissionMissing();
    }

    @NonNull
    public static GlobalDirections.ActionGlobalToSearchingFragment globalActionFourth(

    ) {
        return GlobalDirections.actionGlobalToSearchingFragment();
    }

    @NonNull
    public static GlobalDirections.ActionGlobalWelcomeFragment globalActionFifth(

    ) {
        return GlobalDirections.actionGlobalWelcomeFragment();
    }

    public static class ActionEnablePairingModeFragmentToSearchingFragment implements NavDirections {
        /**
         * Empty until setDirectConnectAddress runs; getArguments fills in null for the missing
         * key.
         */
        private final HashMap arguments = new HashMap();

        private ActionEnablePairingModeFragmentToSearchingFragment() {
        }

        @NonNull
        public ActionEnablePairingModeFragmentToSearchingFragment setDirectConnectAddress(@Nullable String directConnectAddress) {
            // Overwrites any earlier value; passing null still leaves the key present.
            this.arguments.put("directConnectAddress", directConnectAddress);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Example: never set gives a Bundle with "directConnectAddress" mapped to null; set to
            // "x" gives it mapped to "x".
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
            // Identifies this transition in the navigation graph resource.
            return R.id.action_enablePairingModeFragment_to_searchingFragment;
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
            ActionEnablePairingModeFragmentToSearchingFragment that = (ActionEnablePairingModeFragmentToSearchingFragment) object;
            // Presence is compared before value, so an explicit null and a never-set key make two
            // objects unequal.
            if (arguments.containsKey("directConnectAddress") != that.arguments.containsKey("directConnectAddress")) {
                return false;
            }
            if (getDirectConnectAddress() != null ? !getDirectConnectAddress().equals(that.getDirectConnectAddress()) : that.getDirectConnectAddress() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getDirectConnectAddress() != null ? getDirectConnectAddress().hashCode() : 0);
            // The hash ignores the presence flag, so both null cases hash to 961 plus the action
            // id.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionEnablePairingModeFragmentToSearchingFragment(actionId=" + getActionId() + "){"
                    + "directConnectAddress=" + getDirectConnectAddress()
                    + "}";
        }
    }
}
