/*
 * Gives direct references to the views of the battery_level_home layout: three BatteryStatus views
 * for the case, left and right, inside a root LinearLayout. inflateView and inflateViewInGroup
 * both end in bindView. bindView looks up each BatteryStatus by ID and builds the instance through
 * the private constructor, or throws a NullPointerException naming the first missing ID. The root
 * is used both as rootLayout and as containerLayout.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bramevel.adidasheadphones.R;

public final class BatteryLevelHomeBinding implements androidx.viewbinding.ViewBinding {

  @androidx.annotation.NonNull
  private final LinearLayout rootLayout;

  @androidx.annotation.NonNull
  public final com.bramevel.adidasheadphones.ui.views.BatteryStatus batteryCase;

  @androidx.annotation.NonNull
  public final com.bramevel.adidasheadphones.ui.views.BatteryStatus batteryLeft;

  @androidx.annotation.NonNull
  public final LinearLayout containerLayout;

  @androidx.annotation.NonNull
  public final com.bramevel.adidasheadphones.ui.views.BatteryStatus batteryRight;

  /**
   * Private, so bindView is the only place instances are created.
   */
  private BatteryLevelHomeBinding(@androidx.annotation.NonNull LinearLayout rootLayout,
      @androidx.annotation.NonNull com.bramevel.adidasheadphones.ui.views.BatteryStatus batteryCase,
      @androidx.annotation.NonNull com.bramevel.adidasheadphones.ui.views.BatteryStatus batteryLeft,
      @androidx.annotation.NonNull LinearLayout containerLayout,
      @androidx.annotation.NonNull com.bramevel.adidasheadphones.ui.views.BatteryStatus batteryRight) {
    this.rootLayout = rootLayout;
    this.batteryCase = batteryCase;
    this.batteryLeft = batteryLeft;
    this.containerLayout = containerLayout;
    this.batteryRight = batteryRight;
  }

  @Override
  @androidx.annotation.NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @androidx.annotation.NonNull
  public static BatteryLevelHomeBinding inflateView(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    // A null parent means the root gets no parent LayoutParams and is not attached.
    return inflateViewInGroup(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static BatteryLevelHomeBinding inflateViewInGroup(
      @androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view afterwards, so bindView receives
    // the layout's root. parent must be non-null when attachToParent is true.
    View view = inflater.inflate(R.layout.battery_level_home, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bindView(view);
  }

  @androidx.annotation.NonNull
  public static BatteryLevelHomeBinding bindView(@androidx.annotation.NonNull View rootView) {
    // Declared before the labeled block so that, after a break, it holds the ID whose lookup
    // returned null.
    int id;
    missingId: {
      id = R.id.batteryCase;
      // The cast comes before the null check, so a view with this ID that is not a BatteryStatus
      // fails with ClassCastException instead of the missing-view error.
      com.bramevel.adidasheadphones.ui.views.BatteryStatus batteryCase = (com.bramevel.adidasheadphones.ui.views.BatteryStatus) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (batteryCase == null) {
        break missingId;
      }

      id = R.id.batteryLeft;
      com.bramevel.adidasheadphones.ui.views.BatteryStatus batteryLeft = (com.bramevel.adidasheadphones.ui.views.BatteryStatus) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (batteryLeft == null) {
        break missingId;
      }

      // The root itself is cast with no lookup, so it must be a LinearLayout.
      LinearLayout containerLayout = (LinearLayout) rootView;

      id = R.id.batteryRight;
      com.bramevel.adidasheadphones.ui.views.BatteryStatus batteryRight = (com.bramevel.adidasheadphones.ui.views.BatteryStatus) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (batteryRight == null) {
        break missingId;
      }

      // rootView goes in twice, as rootLayout and as containerLayout.
      return new BatteryLevelHomeBinding((LinearLayout) rootView, batteryCase, batteryLeft,
          containerLayout, batteryRight);
    }
    // Example: if batteryRight is absent, id still holds R.id.batteryRight, and the message ends
    // with its full "package:id/batteryRight" resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
