/*
 * Abstract data binding for the fragment_update_installing layout. It exposes the cancel, percent,
 * status and detail texts, a Material LinearProgressIndicator and a ConstraintLayout container.
 * Inflation and binding go through the three public methods, which supply DataBindingUtil's
 * default component and forward to the deprecated WithComponent variants. Those call
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the layout ID and cast the result
 * to this type. The protected constructor receives the views from a concrete subclass and stores
 * them in final fields.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.bramevel.adidasheadphones.R;

public abstract class UpdateInstallingBinding extends ViewDataBinding
{

    @androidx.annotation.NonNull
    public final TextView cancelOta;

    @androidx.annotation.NonNull
    public final TextView percentText;

    @androidx.annotation.NonNull
    public final TextView statusText;

    @androidx.annotation.NonNull
    public final TextView detailText;

    @androidx.annotation.NonNull
    public final LinearProgressIndicator progressBar;

    @androidx.annotation.NonNull

    public final ConstraintLayout container;

    /**
     * The views arrive in a fixed order after the three values that go to ViewDataBinding; a
     * subclass passing them in another order would give fields the wrong views.
     */
    protected UpdateInstallingBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      TextView cancelOta, TextView percentText, TextView statusText, TextView detailText,
                                      LinearProgressIndicator progressBar, ConstraintLayout container)
    {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelOta = cancelOta;
        this.percentText = percentText;
        this.statusText = statusText;
        this.detailText = detailText;
        this.progressBar = progressBar;
        this.container = container;
    }

    @androidx.annotation.NonNull
    public static UpdateInstallingBinding inflateView(
        @androidx.annotation.NonNull LayoutInflater inflater)
    {
        // Inflates with a null parent and without attaching, so the caller owns adding the root to
        // a hierarchy.
        return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    public static UpdateInstallingBinding inflateViewInGroup(
        @androidx.annotation.NonNull LayoutInflater inflater,
        @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot)
    {
        // root gives LayoutParams; with attachToRoot true the view is also added to it, which
        // requires root to be non-null.
        return inflateViewInGroupWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static UpdateInstallingBinding bindView(@androidx.annotation.NonNull View view)
    {
        // Expects a view inflated from fragment_update_installing, because that is the layout ID
        // the delegate binds against.
        return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static UpdateInstallingBinding inflateViewWithComponent(
        @androidx.annotation.NonNull LayoutInflater inflater,
        @androidx.annotation.Nullable Object component)
    {
        // Shared by both inflate entry points; only this and the next two methods name the layout.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_update_installing, null, false, component);
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static UpdateInstallingBinding inflateViewInGroupWithComponent(
        @androidx.annotation.NonNull LayoutInflater inflater,
        @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
        @androidx.annotation.Nullable Object component)
    {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_update_installing, root, attachToRoot, component);
    }

    @Deprecated
    public static UpdateInstallingBinding bindViewWithComponent(
        @androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component)
    {
        // The cast relies on the library mapping this layout ID to a subclass of this type.
        return (UpdateInstallingBinding) ViewDataBinding.bind(component, view, R.layout.fragment_update_installing);
    }
}
