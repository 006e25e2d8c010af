/*
 * Concrete binding for a setting row that renders two String variables, a title and a subtitle,
 * into two TextViews of a ConstraintLayout root. Each setter stores its value, marks its dirty bit
 * under the lock and asks for a rebind. executeBindings later takes and clears the flags in one
 * step, then writes only the TextViews whose own bit, or the invalidate-all bit, is set.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.bramevel.adidasheadphones.R;

public class SettingItemBinding extends BatteryPreservationBinding {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @androidx.annotation.Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    @androidx.annotation.NonNull
    private final ConstraintLayout rootLayout;

    // bit 0: subtitle, bit 1: title, bit 2: invalidate all
    private long dirtyFlags;

    static {
        // Slots 1 and 2 have no id entry here, so mapBindings locates those two TextViews by their
        // binding tags instead.
        viewsWithIds.put(R.id.settingValue, 3);
        viewsWithIds.put(R.id.settingValueText, 4);
        viewsWithIds.put(R.id.itemDivider, 5);
    }

    public SettingItemBinding(@androidx.annotation.Nullable final DataBindingComponent bindingComponent, @androidx.annotation.NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }

    private SettingItemBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0, (View) bindings[5], (ImageView) bindings[3], (TextView) bindings[4], (TextView) bindings[2], (TextView) bindings[1]);
        // Every bit is set first, then invalidateAll narrows the flags to the invalidate-all bit,
        // which still makes the first executeBindings write both texts.
        this.dirtyFlags = -1L;
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subtitleView.setTag(null);
        this.batteryLabel.setTag(null);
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
            this.dirtyFlags = 4L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @androidx.annotation.Nullable final Object variable) {
        boolean variableSet = true;
        // Ids 3 and 4 reach the same setters as direct calls. Any other id returns false so the
        // caller knows this binding has no such variable, and a non-String value for 3 or 4 throws
        // ClassCastException.
        if (3 == variableId) {
            this.setSubtitle((String) variable);
        }
        else if (4 == variableId) {
            this.setTitle((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSubtitle(@androidx.annotation.Nullable final String subtitle) {
        this.mSubtitle = subtitle;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        // The property id matches the variable id that setVariable maps to this setter.
        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setTitle(@androidx.annotation.Nullable final String title) {
        this.mTitle = title;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            // The flags are read and zeroed in one locked step, so a setter that runs during the
            // writes below marks its bit again and is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final String subtitle = this.mSubtitle;
        final String title = this.mTitle;
        // Example: after only setTitle the flags are 0x2, so 0x2 & 0x6 writes the title, while 0x2
        // & 0x5 is zero and the subtitle text is left as it is. After invalidateAll, 0x4 passes
        // both masks.
        final long isTitleVisible = dirtyFlags & 0x6L;
        if ((dirtyFlags & 0x5L) != 0x0L) {
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
        }
        if (isTitleVisible != 0x0L) {
            TextViewBindingAdapter.setText(this.batteryLabel, title);
        }
    }
}
