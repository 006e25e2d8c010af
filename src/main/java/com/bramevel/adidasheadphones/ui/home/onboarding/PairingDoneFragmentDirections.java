/*
 * Gives the navigation actions leaving the pairing-done screen. There are two argument-free
 * transitions, to the optional guide screen and to the home screen, each wrapped in
 * ActionOnlyNavDirections, plus five globalAction methods that forward to GlobalDirections. No
 * action here holds state.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.GlobalDirections;
import com.bramevel.adidasheadphones.R;

public class PairingDoneFragmentDirections {
    /**
     * Private; the class exists only for its static methods.
     */
    private PairingDoneFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionPairingDoneFragmentToOptionalGuideFragment(

    ) {
        // Creates a new object per call, carrying only the action id and an empty argument Bundle.
        return new ActionOnlyNavDirections(R.id.action_pairingDoneFragment_to_optionalGuideFragment);
    }

    @NonNull
    public static NavDirections actionPairingDoneFragmentToHomeFragment(

    ) {
        return new ActionOnlyNavDirections(R.id.action_pairingDoneFragment_to_homeFragment);
    }

    @NonNull
    public static GlobalDirections.ActionGlobalWelcomeFragment globalActionFifth(

    ) {
        // The globalAction methods delegate and add nothing of their own.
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
}
