/*
 * Exposes the views of fragment_enable_pairing_mode_gfp as final fields: seven text views, two
 * buttons, two LinearLayoutCompat sections and a content ConstraintLayout. It also provides static
 * inflate and bind entry points. All of them end in ViewDataBinding with this layout id, which
 * produces the concrete subclass that supplies the views to the protected constructor. The one-
 * and three-argument forms pass DataBindingUtil's default component, and the deprecated forms take
 * it explicitly.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentEnablePairingModeGfpBinding extends ViewDataBinding {
  @androidx.annotation.NonNull
  public final TextView firstText;

  @androidx.annotation.NonNull
  public final TextView secondText;

  @androidx.annotation.NonNull
  public final TextView thirdText;

  @androidx.annotation.NonNull
  public final TextView fourthText;

  @androidx.annotation.NonNull
  public final TextView fifthText;

  @androidx.annotation.NonNull
  public final ConstraintLayout contentLayout;

  @androidx.annotation.NonNull
  public final Button firstButton;

  @androidx.annotation.NonNull
  public final LinearLayoutCompat firstLayout;

  @androidx.annotation.NonNull
  public final LinearLayoutCompat secondLayout;

  @androidx.annotation.NonNull
  public final Button secondButton;

  @androidx.annotation.NonNull
  public final TextView sixthText;

  @androidx.annotation.NonNull
  public final TextView seventhText;

  /**
   * Parameters follow the field order, in which sixthText and seventhText come after secondButton
   * rather than after fifthText. Subclasses must pass views in exactly this order, because seven
   * parameters share the TextView type and a swap would still compile.
   */
  protected FragmentEnablePairingModeGfpBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView firstText, TextView secondText, TextView thirdText,
      TextView fourthText, TextView fifthText, ConstraintLayout contentLayout, Button firstButton,
      LinearLayoutCompat firstLayout, LinearLayoutCompat secondLayout, Button secondButton,
      TextView sixthText, TextView seventhText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.contentLayout = contentLayout;
    this.firstButton = firstButton;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.secondButton = secondButton;
    this.sixthText = sixthText;
    this.seventhText = seventhText;
  }

  @androidx.annotation.NonNull
  public static FragmentEnablePairingModeGfpBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller attaches the returned root itself.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

   @Deprecated
   @androidx.annotation.NonNull
   public static FragmentEnablePairingModeGfpBinding inflate(
       @androidx.annotation.NonNull LayoutInflater inflater,
       @androidx.annotation.Nullable Object component) {
     // The cast holds only if the binding built for this layout id is a
     // FragmentEnablePairingModeGfpBinding subclass.
     return (FragmentEnablePairingModeGfpBinding) ViewDataBinding.inflateInternal(inflater,
         R.layout.fragment_enable_pairing_mode_gfp, null, false, component);
   }

  @androidx.annotation.NonNull
  public static FragmentEnablePairingModeGfpBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout params and the view is not added to it.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

   @Deprecated
   @androidx.annotation.NonNull
   public static FragmentEnablePairingModeGfpBinding inflate(
       @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
       boolean attachToRoot, @androidx.annotation.Nullable Object component) {
     return (FragmentEnablePairingModeGfpBinding) ViewDataBinding.inflateInternal(inflater,
         R.layout.fragment_enable_pairing_mode_gfp, root, attachToRoot, component);
   }

  public static FragmentEnablePairingModeGfpBinding bind(@androidx.annotation.NonNull View view) {
    // Binds a view already inflated from this layout instead of creating new views.
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentEnablePairingModeGfpBinding bind(
      @androidx.annotation.NonNull final View view, @androidx.annotation.Nullable final Object component) {
    // component may be null; it is handed to ViewDataBinding unchanged.
    return (FragmentEnablePairingModeGfpBinding) ViewDataBinding.bind(component, view,
        R.layout.fragment_enable_pairing_mode_gfp);
  }
}
