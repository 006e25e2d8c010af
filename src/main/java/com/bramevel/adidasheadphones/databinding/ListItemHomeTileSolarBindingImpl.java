/*
 * Concrete binding for the solar home tile. The constructor finds the nine tile views and the root
 * by id in one pass, feeds them to the ListItemHomeTileSolarBinding fields and attaches itself to
 * the root. Dirty flags start fully set; invalidateAll reduces them to one bit and schedules a
 * rebind, and executeBindings clears them. With no variables or observed fields, there is nothing
 * else to bind.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import com.bramevel.adidasheadphones.R;

public class ListItemHomeTileSolarBindingImpl extends ListItemHomeTileSolarBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray viewsWithIds;

    static {
        includes = null;
        // The constructor indexes the array by these slot numbers. For example, historicChart is
        // stored under 8, so bindings[8] is the view cast to LineChart.
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.solarTileHeader, 1);
        viewsWithIds.put(R.id.drainIcon, 2);
        viewsWithIds.put(R.id.drainLegend, 3);
        viewsWithIds.put(R.id.gainIcon, 4);
        viewsWithIds.put(R.id.gainLegend, 5);
        viewsWithIds.put(R.id.solarMore, 6);
        viewsWithIds.put(R.id.historicChartAverage, 7);
        viewsWithIds.put(R.id.historicChart, 8);
        viewsWithIds.put(R.id.tileStateSpinner, 9);
    }

    /**
     * All bits set means a rebind counts as pending from the start; only executeBindings brings it
     * to 0.
     */
    private long mDirtyFlags = -1L;

    public ListItemHomeTileSolarBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // Nine ids plus the root in slot 0 give an array of 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includes, viewsWithIds));
    }

    private ListItemHomeTileSolarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order. drainIcon comes first
        // from slot 2, while historicChart from slot 8 is fifth, ahead of historicChartAverage
        // from slot 7. Changing only the table or only this list puts a view in the wrong field or
        // fails a cast.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (com.github.mikephil.charting.charts.LineChart) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ProgressBar) bindings[9]
            );
        // The root layout's tag is cleared before setRootTag stores this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
                return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
            // Returns true for any id without storing anything, as the layout declares no
            // variables.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }
}
