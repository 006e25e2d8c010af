/*
 * Carries the disclaimer screen's arguments: an optional webUrl string and two required ints,
 * headerId and rawStringId. fromBundle and fromSavedStateHandle read webUrl first and default it
 * to null. They then throw IllegalArgumentException if either int key is missing, so no instance
 * is read without both ints. The values live in a raw HashMap: the ints are boxed on entry and
 * unboxed by the getters, toBundle, toSavedStateHandle, equals and hashCode.
 * DisclaimerOnboardingFragmentArgsBuilder needs both ints up front and copies its map into each
 * built instance, so later builder changes leave built arguments alone.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class DisclaimerOnboardingFragmentArgs implements NavArgs {
  /**
   * Values are stored boxed: the ints as Integer, and webUrl as a String or null.
   */
  private final HashMap arguments = new HashMap();

  private DisclaimerOnboardingFragmentArgs() {
  }

  private DisclaimerOnboardingFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static DisclaimerOnboardingFragmentArgs fromSavedStateHandle(
      @NonNull androidx.lifecycle.SavedStateHandle savedStateHandle) {
    DisclaimerOnboardingFragmentArgs __result = new DisclaimerOnboardingFragmentArgs();
    // webUrl is optional, so an absent key becomes an explicit null instead of an error.
    if (savedStateHandle.contains("webUrl")) {
      String webUrl;
      webUrl = (String) savedStateHandle.get("webUrl");
      __result.arguments.put("webUrl", webUrl);
    } else {
      __result.arguments.put("webUrl", null);
    }
    if (savedStateHandle.contains("headerId")) {
      int headerId;
      // The stored value is cast to Integer and unboxed into the int local, then boxed again when
      // it is put into the map.
      headerId = (Integer) savedStateHandle.get("headerId");
      __result.arguments.put("headerId", headerId);
    } else {
      // Any missing int fails the whole call, whichever of the two is absent.
      throw new IllegalArgumentException("Required argument \"headerId\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("rawStringId")) {
      int rawStringId;
      rawStringId = (Integer) savedStateHandle.get("rawStringId");
      __result.arguments.put("rawStringId", rawStringId);
    } else {
      throw new IllegalArgumentException("Required argument \"rawStringId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static DisclaimerOnboardingFragmentArgs fromBundle(@NonNull Bundle bundle) {
    DisclaimerOnboardingFragmentArgs __result = new DisclaimerOnboardingFragmentArgs();
    // Sets the Bundle's class loader for unmarshalling before any key is read.
    bundle.setClassLoader(DisclaimerOnboardingFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("webUrl")) {
      String webUrl;
      webUrl = bundle.getString("webUrl");
      __result.arguments.put("webUrl", webUrl);
    } else {
      __result.arguments.put("webUrl", null);
    }
    if (bundle.containsKey("headerId")) {
      int headerId;
      // getInt returns 0 when the value under the key is not an int, so a mistyped value becomes 0
      // instead of raising an error.
      headerId = bundle.getInt("headerId");
      __result.arguments.put("headerId", headerId);
    } else {
      throw new IllegalArgumentException("Required argument \"headerId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("rawStringId")) {
      int rawStringId;
      rawStringId = bundle.getInt("rawStringId");
      __result.arguments.put("rawStringId", rawStringId);
    } else {
      throw new IllegalArgumentException("Required argument \"rawStringId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public int getHeaderId() {
    // Casts the boxed Integer and unboxes it; the key is present for every instance made through
    // this class or its builder.
    return (int) arguments.get("headerId");
  }

  @SuppressWarnings("unchecked")
  public int getRawStringId() {
    return (int) arguments.get("rawStringId");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getWebUrl() {
    return (String) arguments.get("webUrl");
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass())
       {
      return false;
    }
    DisclaimerOnboardingFragmentArgs that = (DisclaimerOnboardingFragmentArgs) object;
    // Each argument is compared first by key presence, then by value; the ints are compared with
    // == on their unboxed values.
    if (arguments.containsKey("webUrl") != that.arguments.containsKey("webUrl")) {
      return false;
    }
    if (getWebUrl() != null ? !getWebUrl().equals(that.getWebUrl()) : that.getWebUrl() != null)
       {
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
    return true;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("webUrl")) {
      String webUrl = (String) arguments.get("webUrl");
      __result.putString("webUrl", webUrl);
    } else {
      // webUrl is always written, null included, while the ints are written only when present,
      // which every construction path ensures.
      __result.putString("webUrl", null);
    }
    if (arguments.containsKey("headerId")) {
      int headerId = (int) arguments.get("headerId");
      __result.putInt("headerId", headerId);
    }
    if (arguments.containsKey("rawStringId")) {
      int rawStringId = (int) arguments.get("rawStringId");
      __result.putInt("rawStringId", rawStringId);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public androidx.lifecycle.SavedStateHandle toSavedStateHandle() {
    androidx.lifecycle.SavedStateHandle __result = new androidx.lifecycle.SavedStateHandle();
    if (arguments.containsKey("webUrl")) {
      String webUrl = (String) arguments.get("webUrl");
      __result.set("webUrl", webUrl);
    } else {
      __result.set("webUrl", null);
    }
    if (arguments.containsKey("headerId")) {
      int headerId = (int) arguments.get("headerId");
      __result.set("headerId", headerId);
    }
    if (arguments.containsKey("rawStringId")) {
      int rawStringId = (int) arguments.get("rawStringId");
      __result.set("rawStringId", rawStringId);
    }
    return __result;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getWebUrl() != null ? getWebUrl().hashCode() : 0);
    result = 31 * result + getHeaderId();
    // With webUrl null, headerId 2 and rawStringId 3: 31 * 1 + 0 = 31, then 31 * 31 + 2 = 963,
    // then 31 * 963 + 3 = 29856.
    result = 31 * result + getRawStringId();
    return result;
  }

  @Override
  public String toString() {
    return "DisclaimerOnboardingFragmentArgs{"
        + "webUrl=" + getWebUrl()
        + ", headerId=" + getHeaderId()
        + ", rawStringId=" + getRawStringId()
        + "}";
  }

  public static final class DisclaimerOnboardingFragmentArgsBuilder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public DisclaimerOnboardingFragmentArgsBuilder(@NonNull DisclaimerOnboardingFragmentArgs original) {
      // Copies all three entries, so the builder can change them without touching original.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public DisclaimerOnboardingFragmentArgsBuilder(int headerId, int rawStringId) {
      this.arguments.put("headerId", headerId);
      this.arguments.put("rawStringId", rawStringId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DisclaimerOnboardingFragmentArgs build() {
      // The constructor copies the map with putAll, so building twice from one builder yields
      // independent instances.
      DisclaimerOnboardingFragmentArgs result = new DisclaimerOnboardingFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DisclaimerOnboardingFragmentArgsBuilder setHeaderId(int headerId) {
      this.arguments.put("headerId", headerId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DisclaimerOnboardingFragmentArgsBuilder setRawStringId(int rawStringId) {
      this.arguments.put("rawStringId", rawStringId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DisclaimerOnboardingFragmentArgsBuilder setWebUrl(@Nullable String webUrl) {
      // Null is stored as a real entry, which equals() distinguishes from an absent key.
      this.arguments.put("webUrl", webUrl);
      return this;
    }

    @SuppressWarnings("unchecked")
    public int getHeaderId() {
      return (int) arguments.get("headerId");
    }

    @SuppressWarnings("unchecked")
    public int getRawStringId() {
      return (int) arguments.get("rawStringId");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getWebUrl() {
      return (String) arguments.get("webUrl");
    }
  }
}
