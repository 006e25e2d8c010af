/*
 * Exposes the navigation actions of this pairing-mode screen. One argument-free transition to the
 * pairing-done screen is wrapped in ActionOnlyNavDirections, and five globalAction methods
 * delegate to GlobalDirections; no object here stores arguments.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.GlobalDirections;
import com.bramevel.adidasheadphones.R;

public class EnabledPairingModeFragmentGFPDirections {
    /**
     * Never instantiated; callers use the static methods.
     */
    private EnabledPairingModeFragmentGFPDirections() {
    }

    @NonNull
    public static NavDirections actionEnabledPairingModeFragmentGFPToPairingDoneFragment(

    ) {
        // Uses its own action id from R, separate from the id used by
        // EnablePairingModeFragmentGFPDirections.
        return new ActionOnlyNavDirections(R.id.action_enabledPairingModeFragmentGFP_to_pairingDoneFragment);
    }

    @NonNull
    public static NavDirections globalActionFirst(

    ) {
        // Each globalAction method returns the GlobalDirections object unchanged.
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
}
