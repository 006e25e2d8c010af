/*
 * Wraps the views of fragment_update_failed (a title, a message, an action button, a Guideline and
 * the root ConstraintLayout) as final fields. It offers static inflate and bind methods, all of
 * which resolve through ViewDataBinding with this layout id. The concrete subclass produced there
 * hands the found views to the protected constructor. The overloads without a component pass
 * DataBindingUtil's default one.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentUpdateFailedBinding extends ViewDataBinding {
  @androidx.annotation.NonNull
  public final ConstraintLayout rootLayout;

  @androidx.annotation.NonNull
  public final Button actionButton;

  /**
   * A Guideline only positions other views inside the ConstraintLayout and draws nothing itself.
   */
  @androidx.annotation.NonNull
  public final Guideline guideline;

  @androidx.annotation.NonNull
  public final TextView titleText;

  @androidx.annotation.NonNull
  public final TextView messageText;

  /**
   * Views are assigned in parameter order; titleText and messageText share a type, so swapping
   * them in a subclass call would compile but put each text in the wrong field.
   */
  protected FragmentUpdateFailedBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, Button actionButton, Guideline guideline,
      TextView titleText, TextView messageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.actionButton = actionButton;
    this.guideline = guideline;
    this.titleText = titleText;
    this.messageText = messageText;
  }

  @androidx.annotation.NonNull
  public static FragmentUpdateFailedBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    // Uses the default component and inflates with no parent, so the caller must attach the root.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

   @Deprecated
   @androidx.annotation.NonNull
   public static FragmentUpdateFailedBinding inflate(
       @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
     // The cast holds only if the binding built for this layout id is a
     // FragmentUpdateFailedBinding subclass.
     return (FragmentUpdateFailedBinding) ViewDataBinding.inflateInternal(inflater,
         R.layout.fragment_update_failed, null, false, component);
   }

  @androidx.annotation.NonNull
  public static FragmentUpdateFailedBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root only provides layout params and the view is not added to it.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

   @Deprecated
   @androidx.annotation.NonNull
   public static FragmentUpdateFailedBinding inflate(
       @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
       boolean attachToRoot, @androidx.annotation.Nullable Object component) {
     return (FragmentUpdateFailedBinding) ViewDataBinding.inflateInternal(inflater,
         R.layout.fragment_update_failed, root, attachToRoot, component);
   }

  public static FragmentUpdateFailedBinding bind(@androidx.annotation.NonNull View view) {
    // Binds a view already inflated from fragment_update_failed instead of inflating a new one.
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUpdateFailedBinding bind(@androidx.annotation.NonNull final View view,
      @androidx.annotation.Nullable final Object component) {
    // component may be null; ViewDataBinding receives it unchanged.
    return (FragmentUpdateFailedBinding) ViewDataBinding.bind(component, view, R.layout.fragment_update_failed);
  }
}
