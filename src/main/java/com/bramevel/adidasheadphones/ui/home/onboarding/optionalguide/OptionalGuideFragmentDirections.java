/*
 * Supplies the navigation actions that leave the optional guide screen. Most methods hand back
 * directions from GlobalDirections unchanged, and actionToHome wraps a local action id with no
 * arguments. actionToPrivacyPolicy builds its own NavDirections, in which the header id and raw
 * string id are required and the web URL is optional. The nested type keeps its arguments in a
 * HashMap, turns them into a Bundle in getArguments, and compares and hashes them together with
 * its action id.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding.optionalguide;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.GlobalDirections;
import com.bramevel.adidasheadphones.R;

import java.util.HashMap;

public class OptionalGuideFragmentDirections {
	private OptionalGuideFragmentDirections() {
	}

	@NonNull
	public static ActionOptionalGuideFragmentToPrivacyPolicyFragment actionToPrivacyPolicy(
			int headerId, int rawStringId) {
		return new ActionOptionalGuideFragmentToPrivacyPolicyFragment(headerId, rawStringId);
	}

	@NonNull
	public static NavDirections actionToHome() {
		// ActionOnlyNavDirections carries only this action id and an empty argument bundle.
		return new androidx.navigation.ActionOnlyNavDirections(R.id.action_optionalGuideFragment_to_homeFragment);
	}

	@NonNull
	public static NavDirections actionToSkip() {
		return GlobalDirections.actionGlobalHomeFragment();
	}

	@NonNull
	public static NavDirections actionToNextStep() {
		return GlobalDirections.actionGlobalHomeConnectingFragment();
	}

	@NonNull
	public static GlobalDirections.ActionGlobalWelcomeFragment actionToWelcome() {
		return GlobalDirections.actionGlobalWelcomeFragment();
	}

	@NonNull
	public static GlobalDirections.ActionGlobalToSearchingFragment actionToSearching() {
		return GlobalDirections.actionGlobalToSearchingFragment();
	}

	@NonNull
	public static GlobalDirections.ActionGlobalPermissionMissing actionToPermissionMissing() {
		return GlobalDirections.actionGlobalPermissionMissing();
	}

	public static class ActionOptionalGuideFragmentToPrivacyPolicyFragment implements NavDirections {
		/**
		 * "headerId" and "rawStringId" are set at construction; "webUrl" appears only after
		 * setWebUrl is called.
		 */
		private final HashMap arguments = new HashMap();

		@SuppressWarnings("unchecked")
		private ActionOptionalGuideFragmentToPrivacyPolicyFragment(int headerId, int rawStringId) {
			this.arguments.put("headerId", headerId);
			this.arguments.put("rawStringId", rawStringId);
		}

		@Override
		@NonNull
		public Bundle getArguments() {
			Bundle __result = new Bundle();
			// webUrl is written even when never set, as a null string, so the destination always
			// finds the key.
			if (arguments.containsKey("webUrl")) {
				String webUrl = (String) arguments.get("webUrl");
				__result.putString("webUrl", webUrl);
			} else {
				__result.putString("webUrl", null);
			}
			if (arguments.containsKey("headerId")) {
				// The constructor always stores this key, so the containsKey check passes and the
				// Integer is unboxed safely.
				int headerId = (Integer) arguments.get("headerId");
				__result.putInt("headerId", headerId);
			}
			if (arguments.containsKey("rawStringId")) {
				int rawStringId = (Integer) arguments.get("rawStringId");
				__result.putInt("rawStringId", rawStringId);
			}
			return __result;
		}

		@Override
		public int getActionId() {
			return R.id.action_optionalGuideFragment_to_privacyPolicyFragment;
		}

		/**
		 * Each setter replaces the stored value and returns this, so calls can be chained after
		 * actionToPrivacyPolicy.
		 */
		@SuppressWarnings("unchecked")
		@NonNull
		public ActionOptionalGuideFragmentToPrivacyPolicyFragment setHeaderId(int headerId) {
			this.arguments.put("headerId", headerId);
			return this;
		}

		@SuppressWarnings("unchecked")
		@NonNull
		public ActionOptionalGuideFragmentToPrivacyPolicyFragment setRawStringId(int rawStringId) {
			this.arguments.put("rawStringId", rawStringId);
			return this;
		}

		@SuppressWarnings("unchecked")
		@NonNull
		public ActionOptionalGuideFragmentToPrivacyPolicyFragment setWebUrl(@Nullable String webUrl) {
			this.arguments.put("webUrl", webUrl);
			return this;
		}

		@Nullable
		public String getWebUrl() {
			return (String) arguments.get("webUrl");
		}

		public int getHeaderId() {
			// Unboxes the stored Integer; the constructor guarantees the key exists.
			return (Integer) arguments.get("headerId");
		}

		public int getRawStringId() {
			return (Integer) arguments.get("rawStringId");
		}

		@Override
		public boolean equals(Object object) {
			if (this == object) {
				return true;
			}
			if (object == null || getClass() != object.getClass()) {
				return false;
			}
			ActionOptionalGuideFragmentToPrivacyPolicyFragment that = (ActionOptionalGuideFragmentToPrivacyPolicyFragment) object;
			// An unset webUrl and one explicitly set to null compare unequal here, because key
			// presence is checked first, even though getWebUrl returns null for both.
			if (arguments.containsKey("webUrl") != that.arguments.containsKey("webUrl")) {
				return false;
			}
			if (getWebUrl() != null ? !getWebUrl().equals(that.getWebUrl()) : that.getWebUrl() != null) {
				return false;
			}
			if (arguments.containsKey("headerId") != that.arguments.containsKey("headerId")) {
				return false;
			}
			if (getHeaderId() != that.getHeaderId()) {
				return false;
			}
			if (arguments.containsKey("rawStringId") != that.arguments.containsKey("rawStringId")) {
				return false;
			}
			if (getRawStringId() != that.getRawStringId()) {
				return false;
			}
			// The action id is part of equality, so two objects with identical arguments still
			// differ if their action ids differ.
			if (getActionId() != that.getActionId()) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int result = 1;
			// For webUrl null, headerId 2 and rawStringId 3, the steps give 31, then 963, then
			// 29856, then 925536 plus the action id.
			result = 31 * result + (getWebUrl() != null ? getWebUrl().hashCode() : 0);
			result = 31 * result + getHeaderId();
			result = 31 * result + getRawStringId();
			result = 31 * result + getActionId();
			return result;
		}

		@Override
		public String toString() {
			return "ActionOptionalGuideFragmentToPrivacyPolicyFragment(actionId=" + getActionId() + "){" +
					"webUrl=" + getWebUrl() +
					", headerId=" + getHeaderId() +
					", rawStringId=" + getRawStringId() +
			"}";
		}
	}
}
