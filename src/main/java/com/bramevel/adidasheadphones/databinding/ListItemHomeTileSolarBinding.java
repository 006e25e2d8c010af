/*
 * Holds typed references to the views of the solar home tile: a line chart with gain and drain
 * icons and legends, an average label, a header, a more icon and a progress spinner. It also
 * offers static ways to obtain an instance. Every inflate and bind overload ends in a
 * ViewDataBinding call keyed by list_item_home_tile_solar, which builds the concrete subclass;
 * that subclass passes the looked-up views to the protected constructor. Overloads without a
 * component argument fill in DataBindingUtil's default component.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.github.mikephil.charting.charts.LineChart;
import com.bramevel.adidasheadphones.R;

public abstract class ListItemHomeTileSolarBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final ImageView drainIcon;

    @androidx.annotation.NonNull
    public final TextView drainLegend;

    @androidx.annotation.NonNull
    public final ImageView gainIcon;

    @androidx.annotation.NonNull
    public final TextView gainLegend;

    @androidx.annotation.NonNull
    public final LineChart historicChart;

    @androidx.annotation.NonNull
    public final TextView historicChartAverage;

    @androidx.annotation.NonNull
    public final ConstraintLayout rootLayout;

    @androidx.annotation.NonNull
    public final ImageView solarMore;

    @androidx.annotation.NonNull
    public final TextView solarTileHeader;

    @androidx.annotation.NonNull
    public final ProgressBar tileStateSpinner;

    /**
     * _localFieldCount goes to ViewDataBinding unchanged; the subclass here passes 0 because it
     * observes no fields. The view arguments are stored as given and the fields are final, so they
     * never change after construction.
     */
    protected ListItemHomeTileSolarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView drainIcon, TextView drainLegend, ImageView gainIcon, TextView gainLegend,
        LineChart historicChart, TextView historicChartAverage, ConstraintLayout rootLayout,
        ImageView solarMore, TextView solarTileHeader, ProgressBar tileStateSpinner) {
        super(_bindingComponent, _root, _localFieldCount);
        this.drainIcon = drainIcon;
        this.drainLegend = drainLegend;
        this.gainIcon = gainIcon;
        this.gainLegend = gainLegend;
        this.historicChart = historicChart;
        this.historicChartAverage = historicChartAverage;
        this.rootLayout = rootLayout;
        this.solarMore = solarMore;
        this.solarTileHeader = solarTileHeader;
        this.tileStateSpinner = tileStateSpinner;
    }

    @androidx.annotation.NonNull
    public static ListItemHomeTileSolarBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root receives no layout params from a container. Use the
        // three-argument form when a parent should supply them.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

     @Deprecated
     @androidx.annotation.NonNull
     public static ListItemHomeTileSolarBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
         // The cast holds only when the binding built for this layout id is a
         // ListItemHomeTileSolarBinding subclass.
         return (ListItemHomeTileSolarBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_item_home_tile_solar, null, false, component);
     }

    @androidx.annotation.NonNull
    public static ListItemHomeTileSolarBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout params, and adding the view is left
        // to the caller.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

     @Deprecated
     @androidx.annotation.NonNull
     public static ListItemHomeTileSolarBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
         return (ListItemHomeTileSolarBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_item_home_tile_solar, root, attachToRoot, component);
     }

    public static ListItemHomeTileSolarBinding bind(@androidx.annotation.NonNull View view) {
        // Binds a view already inflated from this layout instead of creating new views.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

@Deprecated
public static ListItemHomeTileSolarBinding bind(@androidx.annotation.NonNull final View view, @androidx.annotation.Nullable final Object component) {
    // component may be null; it is passed on to ViewDataBinding unchanged.
    return (ListItemHomeTileSolarBinding) ViewDataBinding.bind(component, view, R.layout.list_item_home_tile_solar);
}
}
