/*
 * Binds a layout made of a RecyclerView of actions, a text view for the empty case and an
 * enclosing ConstraintLayout. The fields are plain references, and nothing here decides whether
 * the list or the empty text is visible. The entry points follow one pattern: default-component
 * overloads forward to component overloads, which call ViewDataBinding with
 * R.layout.custom_actions.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

public abstract class CustomActionsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView actionsList;

  @NonNull
  public final TextView emptyText;

  /**
   * This is a field apart from the root passed to the constructor, which is reached through
   * getRoot.
   */
  @NonNull
  public final ConstraintLayout container;

  protected CustomActionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView actionsList, TextView emptyText, ConstraintLayout container) {
    // No local fields are observed by this class itself; the count comes from the subclass.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionsList = actionsList;
    this.emptyText = emptyText;
    this.container = container;
  }

  @NonNull
  public static CustomActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CustomActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps root and attachToRoot as given and only fills in the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CustomActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.custom_actions, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static CustomActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent supplying layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.custom_actions, null, false, component);
  }

  public static CustomActionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomActionsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of a custom_actions layout.
    return (CustomActionsBinding)ViewDataBinding.bind(component, view, R.layout.custom_actions);
  }
}
