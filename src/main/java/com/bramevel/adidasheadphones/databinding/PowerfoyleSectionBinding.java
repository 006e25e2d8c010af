/*
 * Abstract binding for a section view with an icon, a title and a content text. Its static
 * factories either inflate R.layout.powerfoyle_section or bind a view already inflated from it.
 * Overloads without a component add DataBindingUtil's default component and forward, so all
 * inflation ends in inflateInternal and all binding in the bind lookup for the same layout id.
 * SectionBinding, further down, looks up the three views and passes them to the protected
 * constructor.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class PowerfoyleSectionBinding extends ViewDataBinding {
  @NonNull
  public final TextView sectionContent;

  @NonNull
  public final ImageView sectionIcon;

  @NonNull
  public final TextView sectionTitle;

  protected PowerfoyleSectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView sectionContent, ImageView sectionIcon, TextView sectionTitle) {
    // _localFieldCount is forwarded unchanged; SectionBinding passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.sectionContent = sectionContent;
    this.sectionIcon = sectionIcon;
    this.sectionTitle = sectionTitle;
  }

  @NonNull
  public static PowerfoyleSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PowerfoyleSectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When root is given it supplies layout params, and attachToRoot decides whether the view is
    // also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PowerfoyleSectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.powerfoyle_section, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PowerfoyleSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.powerfoyle_section, null, false, component);
  }

  public static PowerfoyleSectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PowerfoyleSectionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only if the binding found for this layout id extends this class.
    return (PowerfoyleSectionBinding)bind(component, view, R.layout.powerfoyle_section);
  }
}
