/*
 * Abstract data binding for the list_item_home_tile layout, exposing its root, title, icon,
 * progress bar and subtitle as final fields, with static inflate and bind factories. Every
 * non-deprecated factory fills in DataBindingUtil's default component and forwards to a deprecated
 * overload, which hands the layout id to ViewDataBinding.inflateInternal or bind. The concrete
 * instance returned is whatever those produce for that id.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

public abstract class ListItemHomeTileBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout listItemRoot;
    @androidx.annotation.NonNull
    public final android.widget.TextView title;
    @androidx.annotation.NonNull
    public final android.widget.ImageView icon;
    @androidx.annotation.NonNull
    public final android.widget.ProgressBar progressBar;
    @androidx.annotation.NonNull
    public final android.widget.TextView subtitle;

    /**
     * Fields are assigned once here; _localFieldCount goes to the base as the number of observed
     * local fields.
     */
    protected ListItemHomeTileBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      androidx.constraintlayout.widget.ConstraintLayout listItemRoot,
                                      android.widget.TextView title, android.widget.ImageView icon,
                                      android.widget.ProgressBar progressBar,
                                      android.widget.TextView subtitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listItemRoot = listItemRoot;
        this.title = title;
        this.icon = icon;
        this.progressBar = progressBar;
        this.subtitle = subtitle;
    }

    @androidx.annotation.NonNull
    public static ListItemHomeTileBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // root supplies layout params, and attachToRoot decides whether the new row is added to
        // it.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    public static ListItemHomeTileBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // No parent is given, so the inflated row is not attached and gets no layout params from a
        // parent.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ListItemHomeTileBinding bind(@androidx.annotation.NonNull android.view.View view) {
        // Binds an already inflated view instead of creating a new one.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static ListItemHomeTileBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // When attachToRoot is true the row is added to root before the binding is returned;
        // component is passed on unchanged and may be null.
        return androidx.databinding.ViewDataBinding.<ListItemHomeTileBinding>inflateInternal(inflater, com.bramevel.adidasheadphones.R.layout.list_item_home_tile, root, attachToRoot, component);
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static ListItemHomeTileBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<ListItemHomeTileBinding>inflateInternal(inflater, com.bramevel.adidasheadphones.R.layout.list_item_home_tile, null, false, component);
    }
    @Deprecated
    public static ListItemHomeTileBinding bind(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable Object component) {
        // The cast throws ClassCastException if the binding produced for list_item_home_tile is
        // not of this type.
        return (ListItemHomeTileBinding)androidx.databinding.ViewDataBinding.bind(component, view, com.bramevel.adidasheadphones.R.layout.list_item_home_tile);
    }
}
