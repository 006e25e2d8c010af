/*
 * Declares typed view fields and one bindable variable, legendRow, for the
 * custom_actions_legend_row data-binding layout. The class is abstract: a subclass supplies
 * setLegendRow, while this class holds the views and the static entry points. Every inflate and
 * bind overload funnels into ViewDataBinding with the same layout id. They differ only in parent,
 * attach flag and binding component, which defaults to DataBindingUtil.getDefaultComponent() when
 * not given.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABLegendRow;

public abstract class CustomActionsLegendRowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView legendIcon;

  @NonNull
  public final TextView legendTitle;

  @NonNull
  public final LinearLayoutCompat legendContainer;

  @NonNull
  public final TextView legendValue;

  /**
   * Holds the row the getter returns. It is null until it is set, and getLegendRow returns it as
   * it is.
   */
  @Bindable
  protected ABLegendRow mLegendRow;

  protected CustomActionsLegendRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView legendIcon, TextView legendTitle, LinearLayoutCompat legendContainer,
      TextView legendValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.legendIcon = legendIcon;
    this.legendTitle = legendTitle;
    this.legendContainer = legendContainer;
    this.legendValue = legendValue;
  }

  /**
   * getLegendRow reads mLegendRow, so an implementation must store the value there for the getter
   * to return it.
   */
  public abstract void setLegendRow(@Nullable ABLegendRow legendRow);

  @Nullable
  public ABLegendRow getLegendRow() {
    return mLegendRow;
  }

  @NonNull
  public static CustomActionsLegendRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomActionsLegendRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // There is no parent and no attach, so the returned binding's root is detached.
    return ViewDataBinding.inflateInternal(inflater, R.layout.custom_actions_legend_row, null, false, component);
  }

  @NonNull
  public static CustomActionsLegendRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomActionsLegendRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing root lets layout params be built from it; attachToRoot decides whether the new root
    // is also added to it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.custom_actions_legend_row, root, attachToRoot, component);
  }

  public static CustomActionsLegendRowBinding bind(@NonNull View view) {
    // This is the non-deprecated entry for a view that is already inflated, and it uses the
    // default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomActionsLegendRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The result for the custom_actions_legend_row id is cast to this abstract type.
    return (CustomActionsLegendRowBinding)ViewDataBinding.bind(component, view, R.layout.custom_actions_legend_row);
  }
}
