/*
 * Abstract data-binding holder for fragment_update_btc_check, giving typed access to its title,
 * icon, action button and description. The inflate and bind overloads all route to the
 * data-binding library with that layout id and cast the result. The versions without a component
 * argument use DataBindingUtil's default component.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentUpdateBtcCheckBinding extends ViewDataBinding {

    @NonNull
    public final ImageView icon;
    @NonNull
    public final Button actionButton;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView description;

    /**
     * Parameter order (title, icon, actionButton, description) differs from field order. title and
     * description are both TextViews, so a subclass that swaps them would still compile but bind
     * the wrong view.
     */
    protected FragmentUpdateBtcCheckBinding(Object bindingComponent, View root, int localFieldCount, TextView title,
            ImageView icon, Button actionButton, TextView description) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.actionButton = actionButton;
        this.title = title;
        this.description = description;
    }

    @NonNull
    public static FragmentUpdateBtcCheckBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentUpdateBtcCheckBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object bindingComponent) {
        // No parent and not attached, so the returned root carries no layout params from a
        // container.
        return (FragmentUpdateBtcCheckBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_update_btc_check, null, false, bindingComponent);
    }

    @NonNull
    public static FragmentUpdateBtcCheckBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentUpdateBtcCheckBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object bindingComponent) {
        // Shared endpoint for both inflate overloads that take a parent.
        return (FragmentUpdateBtcCheckBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_update_btc_check, root, attachToRoot, bindingComponent);
    }

    public static FragmentUpdateBtcCheckBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentUpdateBtcCheckBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps an existing view; the cast assumes it was inflated from fragment_update_btc_check.
        return (FragmentUpdateBtcCheckBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.fragment_update_btc_check);
    }
}
