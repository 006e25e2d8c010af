/*
 * Abstract data-binding holder for the main-settings help layout, exposing three included
 * list-item bindings and the LinearLayout that holds them. A concrete subclass supplies these
 * views through the protected constructor. Callers use the static bind and inflate methods: the
 * short overloads fill in the default binding component and delegate to the deprecated overloads,
 * which pass R.layout.fragment_help_main_settings to the ViewDataBinding helpers.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public abstract class HelpMainSettingsBinding extends ViewDataBinding {
    @NonNull
    public final ListItemMainSettingsBinding itemOne;
    @NonNull
    public final ListItemMainSettingsBinding itemThree;
    @NonNull
    public final ListItemMainSettingsBinding itemTwo;
    @NonNull
    public final LinearLayout itemsContainer;

    /**
     * Arguments come as item one, item two, the container, then item three, which is not the field
     * declaration order. A subclass must pass its mapped views in exactly this order.
     */
    protected HelpMainSettingsBinding(Object obj, View view, int i, ListItemMainSettingsBinding listItemMainSettingsBinding, ListItemMainSettingsBinding listItemMainSettingsBinding2, LinearLayout linearLayout, ListItemMainSettingsBinding listItemMainSettingsBinding3) {
        super(obj, view, i);
        this.itemOne = listItemMainSettingsBinding;
        this.itemTwo = listItemMainSettingsBinding2;
        this.itemsContainer = linearLayout;
        this.itemThree = listItemMainSettingsBinding3;
    }

    /**
     * Wraps a view that is already inflated. The cast in the two-argument overload assumes the
     * view came from fragment_help_main_settings.
     */
    public static HelpMainSettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static HelpMainSettingsBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static HelpMainSettingsBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HelpMainSettingsBinding bind(@NonNull View view, @Nullable Object obj) {
        return (HelpMainSettingsBinding) ViewDataBinding.bind(obj, view, R.layout.fragment_help_main_settings);
    }

    @Deprecated
    @NonNull
    public static HelpMainSettingsBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object obj) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // to a view hierarchy itself.
        return (HelpMainSettingsBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_help_main_settings, null, false, obj);
    }

    @Deprecated
    @NonNull
    public static HelpMainSettingsBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        return (HelpMainSettingsBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_help_main_settings, viewGroup, z, obj);
    }
}
