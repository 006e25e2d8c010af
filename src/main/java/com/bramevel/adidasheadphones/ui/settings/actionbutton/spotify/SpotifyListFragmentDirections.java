/*
 * Creates the navigation actions that leave this list screen. One forwards to the shared web-view
 * action. The other carries a press type to the gesture settings screen through a nested
 * NavDirections class, which keeps the value in a raw map, writes it to a Bundle when navigation
 * asks for arguments, and compares by press type and action id.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.WebViewDirections;

import java.util.HashMap;

public class SpotifyListFragmentDirections {
  private SpotifyListFragmentDirections() {
  }

  /**
   * Passes the press type through without checking it, so the gesture screen receives whatever int
   * the caller supplies.
   */
  @NonNull
  public static ActionSpotifyListFragmentToAbGestureSettingsFragment toAbGestureSettings(
      int pressType) {
    return new ActionSpotifyListFragmentToAbGestureSettingsFragment(pressType);
  }

  @NonNull
  public static WebViewDirections.ActionGlobalWebViewFragment pressAction(int header,
      @NonNull String webUrl) {
    return WebViewDirections.actionGlobalWebViewFragment(header,webUrl);
  }

  public static class ActionSpotifyListFragmentToAbGestureSettingsFragment implements NavDirections {
    /**
     * The constructor always stores pressType, so the unboxing casts below never see a missing
     * value.
     */
    private final HashMap arguments = new HashMap();

    private ActionSpotifyListFragmentToAbGestureSettingsFragment(int pressType) {
      this.arguments.put("pressType", pressType);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("pressType")) {
        int pressType = (int) arguments.get("pressType");
        // Uses the key that ABGestureSettingsFragmentArgs requires; leaving it out would make
        // fromBundle throw on the receiving side.
        __result.putInt("pressType", pressType);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_spotifyListFragment_to_abGestureSettingsFragment;
    }

    public int getPressType() {
      return (int) arguments.get("pressType");
    }

    @NonNull
    public ActionSpotifyListFragmentToAbGestureSettingsFragment setPressType(int pressType) {
      this.arguments.put("pressType", pressType);
      return this;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSpotifyListFragmentToAbGestureSettingsFragment that = (ActionSpotifyListFragmentToAbGestureSettingsFragment) object;
      if (arguments.containsKey("pressType") != that.arguments.containsKey("pressType")) {
        return false;
      }
      if (getPressType() != that.getPressType()) {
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
      // Example: press type 1 gives 31*1+1 = 32, and then 31*32 plus the action id. This agrees
      // with equals, which checks the same two values.
      result = 31 * result + getPressType();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSpotifyListFragmentToAbGestureSettingsFragment(actionId=" + getActionId() + "){"
          + "pressType=" + getPressType()
          + "}";
    }
  }
}
