/*
 * Declares an empty final class with no members, state or behaviour.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

public final class OnboardingNavigation {
}
