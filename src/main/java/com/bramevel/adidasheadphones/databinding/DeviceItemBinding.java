/*
 * Concrete binding for a previously-used-devices list row: icon, name, connection state, divider,
 * spinner and error image under a ConstraintLayout, with no bound variables. mapBindings fills a
 * seven-slot array, and the private constructor passes the views to the superclass. The root in
 * slot 0 becomes the inherited rootLayout field rather than a private one. invalidateAll sets a
 * single dirty bit and requests a rebind, and executeBindings only clears it.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class DeviceItemBinding extends ListItemPreviouslyUsedDevicesBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private long mDirtyFlags;

    static {
        viewsWithIds.put(R.id.deviceIcon, 1);
        viewsWithIds.put(R.id.deviceName, 2);
        viewsWithIds.put(R.id.connectionState, 3);
        viewsWithIds.put(R.id.devicesDivider, 4);
        viewsWithIds.put(R.id.spinner, 5);
        viewsWithIds.put(R.id.error, 6);
    }

    public DeviceItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, includes, viewsWithIds));
    }

    private DeviceItemBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // Slot order differs from parameter order: connectionState (slot 3) goes first, the error
        // image (slot 6) fifth, the root (slot 0) sixth and the spinner (slot 5) last.
        super(bindingComponent, view, 0, (TextView) objArr[3], (ImageView) objArr[1], (TextView) objArr[2], (View) objArr[4], (ImageView) objArr[6], (ConstraintLayout) objArr[0], (ProgressBar) objArr[5]);
        this.mDirtyFlags = -1L;
        // rootLayout is read only after super has assigned it from slot 0.
        this.itemLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero value counts, including the -1 set just before invalidateAll.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
