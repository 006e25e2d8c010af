/*
 * Abstract data-binding holder for the list_item_custom_action layout that keeps typed references
 * to the row's views. Its static inflate and bind methods return the concrete subclass the library
 * creates for that layout. Each overload without a component argument fills in DataBindingUtil's
 * default component and defers to the overload marked Deprecated, which does the work.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class ListItemCustomActionBinding extends ViewDataBinding {

    @NonNull
    public final ImageView arrowIcon;
    @NonNull
    public final View divider;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView description;
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Arguments are taken by position in an order unlike the field order (description second, icon
     * last), so a subclass must pass them in exactly this order. Swapping two views of the same
     * type would still compile but bind the wrong view.
     */
    protected ListItemCustomActionBinding(Object bindingComponent, View root, int localFieldCount, ImageView arrowIcon,
            TextView description, View divider, TextView title, ConstraintLayout rootLayout, ImageView icon) {
        super(bindingComponent, root, localFieldCount);
        this.arrowIcon = arrowIcon;
        this.icon = icon;
        this.title = title;
        this.divider = divider;
        this.description = description;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public static ListItemCustomActionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ListItemCustomActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent with false means the row is inflated detached and gets no layout params
        // from a container.
        return (ListItemCustomActionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_item_custom_action,
                null, false, bindingComponent);
    }

    @NonNull
    public static ListItemCustomActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ListItemCustomActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ListItemCustomActionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_item_custom_action,
                root, attachToRoot, bindingComponent);
    }

    public static ListItemCustomActionBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ListItemCustomActionBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds a view that is already inflated; the cast assumes the view came from
        // list_item_custom_action.
        return (ListItemCustomActionBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.list_item_custom_action);
    }
}
