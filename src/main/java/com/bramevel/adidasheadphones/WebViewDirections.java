/*
 * Builds the directions for the global web view action, whose two arguments, an int header id and
 * a non-null URL string, must be given when it is created. Both go into a map that the setters can
 * overwrite, and each getArguments call copies them into a fresh Bundle for the navigator.
 */
package com.bramevel.adidasheadphones;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

public class WebViewDirections {
  private WebViewDirections() {
  }

  @NonNull
  public static ActionGlobalWebViewFragment actionGlobalWebViewFragment(int headerId,
      @NonNull String webUrl) {
    return new ActionGlobalWebViewFragment(headerId, webUrl);
  }

  public static class ActionGlobalWebViewFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * headerId is autoboxed into the map before webUrl is checked. A null URL throws
     * IllegalArgumentException, so no instance ever holds a missing URL.
     */
    private ActionGlobalWebViewFragment(int headerId, @NonNull String webUrl) {
      this.arguments.put("headerId", headerId);
      if (webUrl == null) {
        throw new IllegalArgumentException("Argument \"webUrl\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("webUrl", webUrl);
    }

    @NonNull
    public ActionGlobalWebViewFragment setHeaderId(int headerId) {
      this.arguments.put("headerId", headerId);
      return this;
    }

    @NonNull
    public ActionGlobalWebViewFragment setWebUrl(@NonNull String webUrl) {
      // A runtime check is needed because the @NonNull annotation alone does not stop a Java
      // caller from passing null.
      if (webUrl == null) {
        throw new IllegalArgumentException("Argument \"webUrl\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("webUrl", webUrl);
      return this;
    }

    @Override
    @NonNull
    @SuppressWarnings({"unchecked", "GenericCastToPrimitive"})
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Keys are copied only when present. The constructor always sets both and nothing removes
      // them, so in practice both always reach the bundle.
      if (arguments.containsKey("headerId")) {
        // Unboxes the Integer stored by the constructor or by setHeaderId.
        int headerId = (int) arguments.get("headerId");
        __result.putInt("headerId", headerId);
      }
      if (arguments.containsKey("webUrl")) {
        String webUrl = (String) arguments.get("webUrl");
        __result.putString("webUrl", webUrl);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_webViewFragment;
    }

    public int getHeaderId() {
      // Unboxing cast. The key is set at construction, so it always holds an Integer here.
      return (int) arguments.get("headerId");
    }

    @NonNull
    public String getWebUrl() {
      return (String) arguments.get("webUrl");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalWebViewFragment that = (ActionGlobalWebViewFragment) object;
      // Both keys are always present, so the containsKey checks agree and the value comparisons
      // decide the result.
      if (arguments.containsKey("headerId") != that.arguments.containsKey("headerId")) {
        return false;
      }
      if (getHeaderId() != that.getHeaderId()) {
        return false;
      }
      if (arguments.containsKey("webUrl") != that.arguments.containsKey("webUrl")) {
        return false;
      }
      if (getWebUrl() != null ? !getWebUrl().equals(that.getWebUrl()) : that.getWebUrl() != null) {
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
      // Example: header id 5, URL hash h and action id A give ((1 * 31 + 5) * 31 + h) * 31 + A =
      // (1116 + h) * 31 + A, with int overflow wrapping.
      result = 31 * result + getHeaderId();
      result = 31 * result + (getWebUrl() != null ? getWebUrl().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalWebViewFragment(actionId=" + getActionId() + "){"
          + "headerId=" + getHeaderId()
          + ", webUrl=" + getWebUrl()
          + "}";
    }
  }
}
