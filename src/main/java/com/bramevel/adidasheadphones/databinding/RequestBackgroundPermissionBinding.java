/*
 * Holds typed references to the background-permission screen's request button and its title,
 * description and note texts. It also provides the usual static inflate and bind entry points for
 * R.layout.fragment_request_background_permission. The inflate forms call
 * ViewDataBinding.inflateInternal, and the bind forms attach to an existing view. The overloads
 * without a component pass DataBindingUtil.getDefaultComponent() to the ones with one.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

/**
 * Abstract: a concrete subclass is created through the inflate or bind calls.
 */
abstract public class RequestBackgroundPermissionBinding extends ViewDataBinding {
  // views
  @NonNull
  public final android.widget.Button requestButton;
  @NonNull
  public final android.widget.TextView permissionTitle;
  @NonNull
  public final android.widget.TextView permissionDescription;
  @NonNull
  public final android.widget.TextView permissionNote;

  /**
   * The four views are stored in final fields, in the order the subclass passes them.
   */
  protected RequestBackgroundPermissionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, android.widget.Button requestButton,
      android.widget.TextView permissionTitle, android.widget.TextView permissionDescription,
      android.widget.TextView permissionNote) {
    // The superclass stores the component, root and field count first.
    super(_bindingComponent, _root, _localFieldCount);
    this.requestButton = requestButton;
    this.permissionTitle = permissionTitle;
    this.permissionDescription = permissionDescription;
    this.permissionNote = permissionNote;
  }

  /**
   * Inflates with no parent, using the default component.
   */
  @NonNull
  public static RequestBackgroundPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RequestBackgroundPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null root and false attach leave the new view tree detached.
    return ViewDataBinding.<RequestBackgroundPermissionBinding>inflateInternal(inflater, R.layout.fragment_request_background_permission, null, false, bindingComponent);
  }

  /**
   * attachToRoot chooses between adding the view to root and only taking root's layout parameters.
   */
  @NonNull
  public static RequestBackgroundPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RequestBackgroundPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The inflate forms that take an explicit component end here.
    return ViewDataBinding.<RequestBackgroundPermissionBinding>inflateInternal(inflater, R.layout.fragment_request_background_permission, root, attachToRoot, bindingComponent);
  }

  /**
   * Binds an already inflated view with the default component.
   */
  public static RequestBackgroundPermissionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RequestBackgroundPermissionBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id tells the library which binding to create, and the result is cast to this
    // type.
    return (RequestBackgroundPermissionBinding)bind(bindingComponent, view, R.layout.fragment_request_background_permission);
  }
}
