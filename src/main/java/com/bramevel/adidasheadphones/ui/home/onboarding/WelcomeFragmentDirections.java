/*
 * Provides every navigation action leaving the welcome screen. Plain actions use
 * ActionOnlyNavDirections. The searching and permission-missing actions each have a class carrying
 * one optional String, "directConnectAddress" or "deviceAddress". The disclaimer action has a
 * class that takes two required ints in its constructor plus an optional "webUrl". Each action
 * object keeps its arguments in a private map and turns them into a Bundle in getArguments, which
 * a NavController reads along with getActionId. The five globalAction methods forward to
 * GlobalDirections.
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

public class WelcomeFragmentDirections {
    /**
     * Private, so the class is reached only through its static factories.
     */
    private WelcomeFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionWelcomeFragmentToQualityProgramOnboardingFragment(

    ) {
        // Carries no arguments; the destination receives an empty Bundle.
        return new ActionOnlyNavDirections(R.id.action_welcomeFragment_to_QualityProgramOnboardingFragment);
    }

    @NonNull
    public static ActionWelcomeFragmentToSearchingFragment actionWelcomeFragmentToSearchingFragment(

    ) {
        // Starts with no address set; getArguments still writes the key as null.
        return new ActionWelcomeFragmentToSearchingFragment();
    }

    @NonNull
    public static ActionWelcomeFragmentToPermissionMissingFragment actionWelcomeFragmentToPermissionMissingFragment(

    ) {
        // Same pattern as the searching action, but with the "deviceAddress" key.
        return new ActionWelcomeFragmentToPermissionMissingFragment();
    }

    @NonNull
    public static ActionWelcomeFragmentToDisclaimerOnboardingFragment actionWelcomeFragmentToDisclaimerOnboardingFragment(

            int headerId, int rawStringId) {
        // Both ints are required here because the disclaimer object's getters, hash and Bundle all
        // rely on them being present.
        return new ActionWelcomeFragmentToDisclaimerOnboardingFragment(headerId, rawStringId);
    }

    @NonNull
    public static GlobalDirections.ActionGlobalWelcomeFragment globalActionFifth(

    ) {
        // The globalAction methods only delegate and add no state.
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

    public static class ActionWelcomeFragmentToSearchingFragment implements NavDirections {
        /**
         * Argument map for this action, filled only by the setter.
         */
        private final HashMap arguments = new HashMap();

        private ActionWelcomeFragmentToSearchingFragment() {
        }

        @NonNull
        public ActionWelcomeFragmentToSearchingFragment setDirectConnectAddress(@Nullable String directConnectAddress) {
            // Returns this so calls can chain; a null value still marks the key present.
            this.arguments.put("directConnectAddress", directConnectAddress);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // A never-set key and a null value both end up as a null String in the Bundle.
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
            return R.id.action_welcomeFragment_to_searchingFragment;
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
            ActionWelcomeFragmentToSearchingFragment that = (ActionWelcomeFragmentToSearchingFragment) object;
            // A presence mismatch makes two objects unequal even when both getters return null.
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
            // A null address with action id a hashes to 31*31 + a = 961 + a.
            result = 31 * result + (getDirectConnectAddress() != null ? getDirectConnectAddress().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionWelcomeFragmentToSearchingFragment(actionId=" + getActionId() + "){"
                    + "directConnectAddress=" + getDirectConnectAddress()
                    + "}";
        }
    }

    public static class ActionWelcomeFragmentToPermissionMissingFragment implements NavDirections {
        /**
         * Holds "deviceAddress" only after setDeviceAddress is called.
         */
        private final HashMap arguments = new HashMap();

        private ActionWelcomeFragmentToPermissionMissingFragment() {
        }

        @NonNull
        public ActionWelcomeFragmentToPermissionMissingFragment setDeviceAddress(@Nullable String deviceAddress) {
            this.arguments.put("deviceAddress", deviceAddress);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Writes the key in every case, so the target screen can read it without a presence
            // check.
            if (arguments.containsKey("deviceAddress")) {
                String deviceAddress = (String) arguments.get("deviceAddress");
                __result.putString("deviceAddress", deviceAddress);
            } else {
                __result.putString("deviceAddress", null);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // Action id from R, distinguishing this transition from the others on this screen.
            return R.id.action_welcomeFragment_to_permissionMissingFragment;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public String getDeviceAddress() {
            return (String) arguments.get("deviceAddress");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionWelcomeFragmentToPermissionMissingFragment that = (ActionWelcomeFragmentToPermissionMissingFragment) object;
            // Same presence-then-value comparison as the searching action.
            if (arguments.containsKey("deviceAddress") != that.arguments.containsKey("deviceAddress")) {
                return false;
            }
            if (getDeviceAddress() != null ? !getDeviceAddress().equals(that.getDeviceAddress()) : that.getDeviceAddress() != null) {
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
            // Mixes the address hash and the action id, multiplying by 31 at each step.
            result = 31 * result + (getDeviceAddress() != null ? getDeviceAddress().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionWelcomeFragmentToPermissionMissingFragment(actionId=" + getActionId() + "){"
                    + "deviceAddress=" + getDeviceAddress()
                    + "}";
        }
    }

    public static class ActionWelcomeFragmentToDisclaimerOnboardingFragment implements NavDirections {
        /**
         * Holds "headerId" and "rawStringId" as boxed Integers from construction on, plus "webUrl"
         * once it is set.
         */
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        private ActionWelcomeFragmentToDisclaimerOnboardingFragment(int headerId, int rawStringId) {
            // Putting both ints here ensures getHeaderId and getRawStringId never unbox a missing
            // (null) value.
            this.arguments.put("headerId", headerId);
            this.arguments.put("rawStringId", rawStringId);
        }

        @NonNull
        public ActionWelcomeFragmentToDisclaimerOnboardingFragment setWebUrl(@Nullable String webUrl) {
            // Optional argument; if left unset, getArguments writes it as null.
            this.arguments.put("webUrl", webUrl);
            return this;
        }

        @NonNull
        public ActionWelcomeFragmentToDisclaimerOnboardingFragment setHeaderId(int headerId) {
            // Replaces the value given to the constructor; the key stays present.
            this.arguments.put("headerId", headerId);
            return this;
        }

        @NonNull
        public ActionWelcomeFragmentToDisclaimerOnboardingFragment setRawStringId(int rawStringId) {
            this.arguments.put("rawStringId", rawStringId);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // The String argument is always written, null by default, unlike the ints below, which
            // are written only when present.
            if (arguments.containsKey("webUrl")) {
                String webUrl = (String) arguments.get("webUrl");
                __result.putString("webUrl", webUrl);
            } else {
                __result.putString("webUrl", null);
            }
            if (arguments.containsKey("headerId")) {
                // Unboxes the stored Integer; the key is always present because the constructor
                // put it there.
                int headerId = (int) arguments.get("headerId");
                __result.putInt("headerId", headerId);
            }
            // Skipped only if the key were missing, which the constructor rules out.
            if (arguments.containsKey("rawStringId")) {
                int rawStringId = (int) arguments.get("rawStringId");
                __result.putInt("rawStringId", rawStringId);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_welcomeFragment_to_disclaimerOnboardingFragment;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public String getWebUrl() {
            return (String) arguments.get("webUrl");
        }

        @SuppressWarnings("unchecked")
        public int getHeaderId() {
            // Unboxing cast. It would throw NullPointerException on a missing key, but the
            // constructor always supplies one.
            return (int) arguments.get("headerId");
        }

        @SuppressWarnings("unchecked")
        public int getRawStringId() {
            return (int) arguments.get("rawStringId");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionWelcomeFragmentToDisclaimerOnboardingFragment that = (ActionWelcomeFragmentToDisclaimerOnboardingFragment) object;
            // Each argument is checked for presence and then for value, in the order webUrl,
            // headerId, rawStringId, then the action id.
            if (arguments.containsKey("webUrl") != that.arguments.containsKey("webUrl")) {
                return false;
            }
            if (getWebUrl() != null ? !getWebUrl().equals(that.getWebUrl()) : that.getWebUrl() != null) {
                return false;
            }
            if (arguments.containsKey("headerId") != that.arguments.containsKey("headerId")) {
                return false;
            }
            // The ints are compared with != after unboxing.
            if (getHeaderId() != that.getHeaderId()) {
                return false;
            }
            if (arguments.containsKey("rawStringId") != that.arguments.containsKey("rawStringId")) {
                return false;
            }
            if (getRawStringId() != that.getRawStringId()) {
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
            // Trace with webUrl null, header h, raw r and action a: 31, then 961+h, then
            // 29791+31h+r, then 923521+961h+31r+a. Int overflow wraps, which is acceptable for a
            // hash.
            result = 31 * result + (getWebUrl() != null ? getWebUrl().hashCode() : 0);
            result = 31 * result + getHeaderId();
            result = 31 * result + getRawStringId();
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Calls getHeaderId and getRawStringId, which rely on the constructor having set both.
            return "ActionWelcomeFragmentToDisclaimerOnboardingFragment(actionId=" + getActionId() + "){"
                    + "webUrl=" + getWebUrl()
                    + ", headerId=" + getHeaderId()
                    + ", rawStringId=" + getRawStringId()
                    + "}";
        }
    }
}
