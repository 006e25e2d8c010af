/*
 * Concrete binding for the optional guide layout. It exposes a ViewPager2, a skip text, previous
 * and next arrows and a page indicator inside a ConstraintLayout root. mapBindings fills six slots
 * from viewsWithIds, with slot 0 as the root. The private constructor casts each slot to its view
 * type and passes it to OptionalGuideBinding in that class's parameter order. After that the
 * binding only tracks a dirty flag, since it has no variables.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.rd.PageIndicatorView;
import com.bramevel.adidasheadphones.R;

public class ViewPagerGuideBinding extends OptionalGuideBinding {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @androidx.annotation.Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    private long dirtyFlags;

    static {
        viewsWithIds.put(R.id.viewPager, 1);
        viewsWithIds.put(R.id.skipButtonOptionalGuide, 2);
        viewsWithIds.put(R.id.navigationPrevious, 3);
        viewsWithIds.put(R.id.pageIndicator, 4);
        viewsWithIds.put(R.id.navigationNext, 5);
    }

    public ViewPagerGuideBinding(@androidx.annotation.Nullable final DataBindingComponent bindingComponent, @androidx.annotation.NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }

    private ViewPagerGuideBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // The slots are passed out of numeric order to match the superclass parameters: 5 and 3
        // are the next and previous arrows, 0 is the root, 4 the indicator, 2 the skip text and 1
        // the pager.
        super(bindingComponent, root, 0, (ImageView) bindings[5], (ImageView) bindings[3], (ConstraintLayout) bindings[0], (PageIndicatorView) bindings[4], (TextView) bindings[2], (ViewPager2) bindings[1]);
        this.dirtyFlags = -1L;
        // rootLayout is inherited and assigned by the super call above, which is why it can
        // already be used here.
        this.rootLayout.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @androidx.annotation.Nullable final Object variable) {
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }
}
