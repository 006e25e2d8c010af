/*
 * Abstract binding for the fragment_ca_details layout: a radio group with six radio buttons, a
 * title text and four nested bindings for option sections, plus a CAViewModel variable. Subclasses
 * pass every view and nested binding through the protected constructor and must implement
 * setViewModel. getViewModel only reads the protected mViewModel field. The static inflate and
 * bind overloads resolve the layout by R.layout.fragment_ca_details and fall back to
 * DataBindingUtil's default component when none is passed.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel;

@SuppressWarnings("PointlessBooleanExpression")
public abstract class FragmentCaDetailsBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton firstRadioButton;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton secondRadioButton;

  @NonNull
  public final RadioButton thirdRadioButton;

  @NonNull
  public final RadioButton fourthRadioButton;

  @NonNull
  public final RadioButton fifthRadioButton;

  @NonNull
  public final RadioButton sixthRadioButton;

  @NonNull
  public final TextView titleText;

  /**
   * This is a nested binding for an included layout. Its own views are reached through it, not
   * through fields of this class.
   */
  @NonNull
  public final NoiseControlOptionsBinding includedLayout;

  @NonNull
  public final AdidasOptionsBinding includedControls;

  @NonNull
  public final SpotifyOptionsBinding includedHeader;

  @NonNull
  public final VolumeControlOptionsBinding includedFooter;

  @Bindable
  protected CAViewModel mViewModel;

  /**
   * Seven views and four nested bindings come in a fixed order. The six RadioButton parameters
   * share one type, so swapping two of them compiles but wires the wrong button to each field.
   */
  protected FragmentCaDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton firstRadioButton, RadioGroup radioGroup, RadioButton secondRadioButton,
      RadioButton thirdRadioButton, RadioButton fourthRadioButton, RadioButton fifthRadioButton,
      RadioButton sixthRadioButton, TextView titleText,
      NoiseControlOptionsBinding includedLayout, AdidasOptionsBinding includedControls,
      SpotifyOptionsBinding includedHeader, VolumeControlOptionsBinding includedFooter) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstRadioButton = firstRadioButton;
    this.radioGroup = radioGroup;
    this.secondRadioButton = secondRadioButton;
    this.thirdRadioButton = thirdRadioButton;
    this.fourthRadioButton = fourthRadioButton;
    this.fifthRadioButton = fifthRadioButton;
    this.sixthRadioButton = sixthRadioButton;
    this.titleText = titleText;
    this.includedLayout = includedLayout;
    this.includedControls = includedControls;
    this.includedHeader = includedHeader;
    this.includedFooter = includedFooter;
  }

  public abstract void setViewModel(@Nullable CAViewModel viewModel);

  @Nullable
  public CAViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentCaDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentCaDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCaDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under root, attaching it only if attachToRoot is true; root may be null.
    return ViewDataBinding.<FragmentCaDetailsBinding>inflateInternal(inflater, R.layout.fragment_ca_details, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentCaDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCaDetailsBinding>inflateInternal(inflater, R.layout.fragment_ca_details, null, false, component);
  }

  public static FragmentCaDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCaDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to the base class lookup keyed by R.layout.fragment_ca_details and narrows the
    // result to this type.
    return (FragmentCaDetailsBinding)bind(component, view, R.layout.fragment_ca_details);
  }
}
