/*
 * Offers the navigation actions of this pairing-mode screen: one argument-free transition to the
 * pairing-done screen via ActionOnlyNavDirections, and five globalAction methods that return
 * whatever GlobalDirections builds. Nothing here holds state.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.GlobalDirections;
import com.bramevel.adidasheadphones.R;

public class EnablePairingModeFragmentGFPDirections {
    /**
     * Private constructor; only the static methods are meant to be used.
     */
    private EnablePairingModeFragmentGFPDirections() {
    }

    @NonNull
    public static NavDirections actionEnablePairingModeFragmentGFPToPairingDoneFragment(

    ) {
        // The destination receives an empty argument Bundle from this action.
        return new ActionOnlyNavDirections(R.id.action_enablePairingModeFragmentGFP_to_pairingDoneFragment);
    }

    @NonNull
    public static NavDirections globalActionFirst(

    ) {
        // The globalAction methods forward without adding arguments or state.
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
