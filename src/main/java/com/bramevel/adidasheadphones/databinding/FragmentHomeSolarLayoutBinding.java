/*
 * Gives typed access to fourteen views of a layout whose root is a ConstraintLayout, including a
 * DonutProgressView chart and two groups of net difference views, one prefixed simplified and one
 * prefixed top. All views are required: bind finds them one after another by ID and leaves the
 * labeled block at the first missing one. It then throws a NullPointerException naming that view,
 * so a binding object exists only when every field is non-null. inflate builds the view tree and
 * always ends in bind.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.views.donut.DonutProgressView;

/**
 * <p>This class is a ViewBinding wrapper over the layout file
 * {@code res/layout/fragment_home_solar_layout.xml}.</p>
 */
public final class FragmentHomeSolarLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView drainValue;

  /**
   * Declared as a TextView, so the view at gain_drain_divider must be one. A view of another class
   * fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final TextView gainDrainDivider;

  @NonNull
  public final TextView gainValue;

  @NonNull
  public final TextView netDifferenceTitle;

  @NonNull
  public final TextView netDifferenceValue;

  @NonNull
  public final ImageView simplifiedNetDifferenceImage;

  @NonNull
  public final LinearLayout simplifiedNetDifferenceLayout;

  @NonNull
  public final TextView simplifiedNetDifferenceSub;

  @NonNull
  public final TextView simplifiedNetDifferenceText;

  /**
   * Typed as the app's own DonutProgressView, so the lookup casts to that class rather than to a
   * platform view.
   */
  @NonNull
  public final DonutProgressView solarChart;

  @NonNull
  public final ImageView topNetDifferenceIcon;

  /**
   * Uses the AppCompat LinearLayoutCompat, while simplifiedNetDifferenceLayout is a plain
   * LinearLayout. The XML must match each type, or the cast in bind fails.
   */
  @NonNull
  public final LinearLayoutCompat topNetDifferenceLayout;

  @NonNull
  public final TextView topNetDifferenceTitle;

  @NonNull
  public final TextView topNetDifferenceValue;

  /**
   * Parameters follow the same alphabetical-by-ID order as the lookups in bind and are all passed
   * by position, so adding a view means changing the field, the parameter and the call together.
   */
  private FragmentHomeSolarLayoutBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final TextView drainValue, @NonNull final TextView gainDrainDivider,
      @NonNull final TextView gainValue, @NonNull final TextView netDifferenceTitle,
      @NonNull final TextView netDifferenceValue,
      @NonNull final ImageView simplifiedNetDifferenceImage,
      @NonNull final LinearLayout simplifiedNetDifferenceLayout,
      @NonNull final TextView simplifiedNetDifferenceSub,
      @NonNull final TextView simplifiedNetDifferenceText,
      @NonNull final DonutProgressView solarChart, @NonNull final ImageView topNetDifferenceIcon,
      @NonNull final LinearLayoutCompat topNetDifferenceLayout,
      @NonNull final TextView topNetDifferenceTitle, @NonNull final TextView topNetDifferenceValue) {
    this.rootView = rootView;
    this.drainValue = drainValue;
    this.gainDrainDivider = gainDrainDivider;
    this.gainValue = gainValue;
    this.netDifferenceTitle = netDifferenceTitle;
    this.netDifferenceValue = netDifferenceValue;
    this.simplifiedNetDifferenceImage = simplifiedNetDifferenceImage;
    this.simplifiedNetDifferenceLayout = simplifiedNetDifferenceLayout;
    this.simplifiedNetDifferenceSub = simplifiedNetDifferenceSub;
    this.simplifiedNetDifferenceText = simplifiedNetDifferenceText;
    this.solarChart = solarChart;
    this.topNetDifferenceIcon = topNetDifferenceIcon;
    this.topNetDifferenceLayout = topNetDifferenceLayout;
    this.topNetDifferenceTitle = topNetDifferenceTitle;
    this.topNetDifferenceValue = topNetDifferenceValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeSolarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the root is neither attached nor given a container's layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeSolarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the new root for bind; with true it would
    // return the parent instead.
    View root = inflater.inflate(R.layout.fragment_home_solar_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeSolarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that, when the block is left early, the code after it
    // can name exactly which view was absent.
    missingId: {
      // Lookups run in the order of the fields. With drain_value and solar_chart both absent, only
      // drain_value is reported.
      id = R.id.drain_value;
      TextView drainValue = ViewBindings.findChildViewById(rootView, id);
      if (drainValue == null) {
        break missingId;
      }

      id = R.id.gain_drain_divider;
      TextView gainDrainDivider = ViewBindings.findChildViewById(rootView, id);
      if (gainDrainDivider == null) {
        break missingId;
      }

      id = R.id.gain_value;
      TextView gainValue = ViewBindings.findChildViewById(rootView, id);
      if (gainValue == null) {
        break missingId;
      }

      id = R.id.net_difference_title;
      TextView netDifferenceTitle = ViewBindings.findChildViewById(rootView, id);
      if (netDifferenceTitle == null) {
        break missingId;
      }

      id = R.id.net_difference_value;
      TextView netDifferenceValue = ViewBindings.findChildViewById(rootView, id);
      if (netDifferenceValue == null) {
        break missingId;
      }

      // The simplified group has an image, a container, a sub text and a text, each checked
      // separately.
      id = R.id.simplified_net_difference_image;
      ImageView simplifiedNetDifferenceImage = ViewBindings.findChildViewById(rootView, id);
      if (simplifiedNetDifferenceImage == null) {
        break missingId;
      }

      id = R.id.simplified_net_difference_layout;
      LinearLayout simplifiedNetDifferenceLayout = ViewBindings.findChildViewById(rootView, id);
      if (simplifiedNetDifferenceLayout == null) {
        break missingId;
      }

      id = R.id.simplified_net_difference_sub;
      TextView simplifiedNetDifferenceSub = ViewBindings.findChildViewById(rootView, id);
      if (simplifiedNetDifferenceSub == null) {
        break missingId;
      }

      id = R.id.simplified_net_difference_text;
      TextView simplifiedNetDifferenceText = ViewBindings.findChildViewById(rootView, id);
      if (simplifiedNetDifferenceText == null) {
        break missingId;
      }

      id = R.id.solar_chart;
      DonutProgressView solarChart = ViewBindings.findChildViewById(rootView, id);
      if (solarChart == null) {
        break missingId;
      }

      // The top group has an icon, a LinearLayoutCompat container, a title and a value.
      id = R.id.top_net_difference_icon;
      ImageView topNetDifferenceIcon = ViewBindings.findChildViewById(rootView, id);
      if (topNetDifferenceIcon == null) {
        break missingId;
      }

      id = R.id.top_net_difference_layout;
      LinearLayoutCompat topNetDifferenceLayout = ViewBindings.findChildViewById(rootView, id);
      if (topNetDifferenceLayout == null) {
        break missingId;
      }

      id = R.id.top_net_difference_title;
      TextView topNetDifferenceTitle = ViewBindings.findChildViewById(rootView, id);
      if (topNetDifferenceTitle == null) {
        break missingId;
      }

      id = R.id.top_net_difference_value;
      TextView topNetDifferenceValue = ViewBindings.findChildViewById(rootView, id);
      if (topNetDifferenceValue == null) {
        break missingId;
      }

      // Reached only if all fourteen lookups succeeded. The root cast throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new FragmentHomeSolarLayoutBinding((ConstraintLayout) rootView, drainValue,
          gainDrainDivider, gainValue, netDifferenceTitle, netDifferenceValue,
          simplifiedNetDifferenceImage, simplifiedNetDifferenceLayout, simplifiedNetDifferenceSub,
          simplifiedNetDifferenceText, solarChart, topNetDifferenceIcon, topNetDifferenceLayout,
          topNetDifferenceTitle, topNetDifferenceValue);
    }
    // Turns the numeric ID of the first missing view into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
