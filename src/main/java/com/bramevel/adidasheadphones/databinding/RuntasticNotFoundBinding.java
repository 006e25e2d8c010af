/*
 * Concrete binding for a not-found screen: a ConstraintLayout root holding an image, five text
 * views and a button, with no bound variables. mapBindings fills an eight-slot array from the id
 * table below, and the private constructor passes the typed views to the superclass. mDirtyFlags
 * is the only state, and hasPendingBindings reports it. It is 1 after construction or
 * invalidateAll and 0 once executeBindings has run.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class RuntasticNotFoundBinding extends FragmentRuntasticNotFoundBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    @NonNull
    private final ConstraintLayout layoutRoot;

    static {
        viewsWithIds.put(R.id.runtasticIconBig, 1);
        viewsWithIds.put(R.id.runtasticNotFoundHeadline, 2);
        viewsWithIds.put(R.id.runtastic_not_found_subtitle, 3);
        viewsWithIds.put(R.id.runtastic_not_found_description_title, 4);
        viewsWithIds.put(R.id.runtastic_not_found_description_1, 5);
        viewsWithIds.put(R.id.runtastic_not_found_description_2, 6);
        viewsWithIds.put(R.id.runtasticStoreButton, 7);
    }

    public RuntasticNotFoundBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // The count 8 is the seven mapped ids plus the root.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 8, includes, viewsWithIds));
    }

    private RuntasticNotFoundBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The order is the superclass's: the image from slot 1, then the descriptions from slots
        // 5, 6 and 4, the headline from 2, the subtitle from 3 and the button from 7.
        super(bindingComponent, view, 0, (ImageView) objArr[1], (TextView) objArr[5], (TextView) objArr[6], (TextView) objArr[4], (TextView) objArr[2], (TextView) objArr[3], (Button) objArr[7]);
        this.mDirtyFlags = -1L;
        this.layoutRoot = (ConstraintLayout) objArr[0];
        this.layoutRoot.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * No variable is stored; every id is answered with true.
     */
    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int i, @Nullable Object obj) {
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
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
