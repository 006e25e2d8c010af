/*
 * Declares the data binding for the fragment_custom_actions_pager layout. It holds references to
 * the layout's views, a nested header binding and two bindable variables: an enabled flag and a
 * CAViewModel. Every static bind and inflate method resolves a binding component, using the
 * default one unless it is given, and hands off to ViewDataBinding. ViewDataBinding builds the
 * concrete binding for this layout id, and the result is cast to this type. Setting the variables
 * is left abstract, so the concrete binding's setters store the values, while the getters here
 * just read the stored fields.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel;

public abstract class FragmentCustomActionsPagerBinding extends ViewDataBinding {

    @androidx.annotation.NonNull
    public final TextView description;

    @androidx.annotation.NonNull
    public final CustomActionsPagerBinding header;

    @androidx.annotation.NonNull
    public final ImageView icon;

    @Bindable
    protected Boolean enabled2;

    @Bindable
    protected CAViewModel viewModel2;

    @androidx.annotation.NonNull
    public final TextView headline;

    @androidx.annotation.NonNull
    public final TextView label;

    @androidx.annotation.NonNull
    public final ProgressBar progressBar2;

    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;

    @androidx.annotation.NonNull
    public final CardView customActionLegendBanner;

    protected FragmentCustomActionsPagerBinding(Object obj, View view, int i2, RecyclerView recyclerView
            , TextView textView
            , TextView textView2
            , ImageView imageView
            , CardView cardView, TextView textView3, ProgressBar progressBar,
                                         CustomActionsPagerBinding headerBinding) {
        // i2 is the number of observed local fields handed to ViewDataBinding. The view arguments
        // are positional: the first TextView becomes headline, the second description and the
        // third label.
        super(obj, view, i2);
        this.recyclerView = recyclerView;
        this.headline = textView;
        this.description = textView2;
        this.icon = imageView;
        this.customActionLegendBanner = cardView;
        this.label = textView3;
        this.progressBar2 = progressBar;
        this.header = headerBinding;
    }

    public static FragmentCustomActionsPagerBinding bind(@androidx.annotation.NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentCustomActionsPagerBinding bindWithComponent(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object obj) {
        return (FragmentCustomActionsPagerBinding) ViewDataBinding.bind(obj, view, R.layout.fragment_custom_actions_pager);
    }

    @androidx.annotation.NonNull
    public static FragmentCustomActionsPagerBinding inflate(@androidx.annotation.NonNull LayoutInflater layoutInflater) {
        // Goes through the overload that takes a component and no parent, so the new root is
        // neither attached nor given parent layout params.
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.Nullable
    public Boolean getEnabled() {
        return this.enabled2;
    }

    @androidx.annotation.Nullable
    public CAViewModel getViewModel() {
        return this.viewModel2;
    }

    public abstract void setEnabled(@androidx.annotation.Nullable Boolean bool);

    public abstract void setViewModel(@androidx.annotation.Nullable CAViewModel gesturesViewModel);

    @androidx.annotation.NonNull
    public static FragmentCustomActionsPagerBinding inflate(@androidx.annotation.NonNull LayoutInflater layoutInflater, @androidx.annotation.Nullable ViewGroup viewGroup, boolean z2) {
        return inflate(layoutInflater, viewGroup, z2, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static FragmentCustomActionsPagerBinding inflate(@androidx.annotation.NonNull LayoutInflater layoutInflater, @androidx.annotation.Nullable ViewGroup viewGroup, boolean z2, @androidx.annotation.Nullable Object obj) {
        return (FragmentCustomActionsPagerBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_custom_actions_pager, viewGroup, z2, obj);
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static FragmentCustomActionsPagerBinding inflate(@androidx.annotation.NonNull LayoutInflater layoutInflater, @androidx.annotation.Nullable Object obj) {
        return (FragmentCustomActionsPagerBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_custom_actions_pager, null, false, obj);
    }
}
