/*
 * Abstract data-binding holder for the fragment_ab_type_settings layout. It gives typed access to
 * the headers, the scrolling content, the list, the actions layout and the info icon, plus three
 * nested ActionItemBinding objects for included action rows. The static inflate and bind methods
 * all reach the data-binding library with this layout id and cast the result to this type, and the
 * overloads without a component argument supply DataBindingUtil's default one. A subclass provides
 * the concrete binding logic and passes the views into the constructor.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;

public abstract class FragmentAbTypeSettingsBinding extends ViewDataBinding {

    @NonNull
    public final TextView headerTitle;
    @NonNull
    public final RecyclerView abTypeList;
    @NonNull
    public final LinearLayout headerContainer;
    @NonNull
    public final TextView actionsHeader;
    /**
     * The three action rows are bindings of included layouts rather than plain views, so their own
     * views are reached through these objects.
     */
    @NonNull
    public final ActionItemBinding firstItem;
    @NonNull
    public final ActionItemBinding secondItem;
    @NonNull
    public final ActionItemBinding thirdItem;
    @NonNull
    public final LinearLayout actionsLayout;
    @NonNull
    public final ImageView infoIcon;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * The arguments are positional, in an order unrelated to the field order. Several share a type
     * (two TextViews, two LinearLayouts, three ActionItemBindings), so a subclass that swaps them
     * would compile yet bind the wrong views.
     */
    protected FragmentAbTypeSettingsBinding(Object bindingComponent, View root, int localFieldCount,
            TextView headerTitle, LinearLayout headerContainer, ConstraintLayout rootLayout,
            ScrollView scrollView, RecyclerView abTypeList, TextView actionsHeader, LinearLayout actionsLayout,
            ImageView infoIcon, ActionItemBinding firstItem, ActionItemBinding secondItem,
            ActionItemBinding thirdItem) {
        super(bindingComponent, root, localFieldCount);
        this.headerTitle = headerTitle;
        this.abTypeList = abTypeList;
        this.headerContainer = headerContainer;
        this.actionsHeader = actionsHeader;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;
        this.actionsLayout = actionsLayout;
        this.infoIcon = infoIcon;
        this.scrollView = scrollView;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public static FragmentAbTypeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentAbTypeSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object bindingComponent) {
        // Inflates with no parent and unattached, so the result has no layout params from a
        // container.
        return (FragmentAbTypeSettingsBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_ab_type_settings, null, false, bindingComponent);
    }

    @NonNull
    public static FragmentAbTypeSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentAbTypeSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object bindingComponent) {
        // root supplies layout params even when attachToRoot is false.
        return (FragmentAbTypeSettingsBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_ab_type_settings, root, attachToRoot, bindingComponent);
    }

    public static FragmentAbTypeSettingsBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentAbTypeSettingsBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Expects a view inflated from fragment_ab_type_settings; the result is cast to this type.
        return (FragmentAbTypeSettingsBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.fragment_ab_type_settings);
    }
}
