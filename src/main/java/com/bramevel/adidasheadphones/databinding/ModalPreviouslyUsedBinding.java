/*
 * Abstract data binding for the fragment_modal_previously_used layout that exposes its headline,
 * icon, list and description views. The three short entry points supply DataBindingUtil's default
 * component and delegate to the deprecated WithComponent variants. Those variants hand the layout
 * ID to ViewDataBinding.inflateInternal or ViewDataBinding.bind, and the binding the library maps
 * to that layout is cast to this type. A concrete subclass passes the looked-up views to the
 * protected constructor, which stores them in final fields.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

public abstract class ModalPreviouslyUsedBinding extends ViewDataBinding {
  @androidx.annotation.NonNull
  public final TextView headline;

  @androidx.annotation.NonNull
  public final ImageView icon;

  @androidx.annotation.NonNull
  public final RecyclerView list;

  @androidx.annotation.NonNull
  public final TextView description;

  /**
   * _localFieldCount goes straight to ViewDataBinding, which uses it to track observable fields;
   * the views are assigned only after super returns.
   */
  protected ModalPreviouslyUsedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView headline, ImageView icon, RecyclerView list, TextView description) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headline = headline;
    this.icon = icon;
    this.list = list;
    this.description = description;
  }

  @androidx.annotation.NonNull
  public static ModalPreviouslyUsedBinding inflateView(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the result is not attached and its root gets no parent
    // LayoutParams.
    return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @androidx.annotation.NonNull
  public static ModalPreviouslyUsedBinding inflateViewInGroup(
      @androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    // The parent supplies LayoutParams even when attachToRoot is false; when attachToRoot is true
    // the view is also added to root.
    return inflateViewInGroupWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ModalPreviouslyUsedBinding bindView(@androidx.annotation.NonNull View view) {
    // The view must come from this layout, because the WithComponent variant binds it against
    // fragment_modal_previously_used.
    return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static ModalPreviouslyUsedBinding inflateViewWithComponent(
      @androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    // All three inflate paths end here or in the next method, so the layout ID appears only in the
    // deprecated variants.
    return ViewDataBinding.inflateInternal(inflater,R.layout.fragment_modal_previously_used,null,false,component);
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static ModalPreviouslyUsedBinding inflateViewInGroupWithComponent(
      @androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater,R.layout.fragment_modal_previously_used,root,attachToRoot,component);
  }

  @Deprecated
  public static ModalPreviouslyUsedBinding bindViewWithComponent(
      @androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component) {
    // The cast assumes the binding the library maps to this layout ID is of this type.
    return (ModalPreviouslyUsedBinding) ViewDataBinding.bind(component,view,R.layout.fragment_modal_previously_used);
  }
}
