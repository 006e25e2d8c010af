/*
 * Binds the spotify_tap_item layout and pushes the title and subtitle strings into their text
 * views. Each setter stores its value, sets its own dirty bit, notifies observers and requests a
 * rebind. executeBindings then takes the flags under the lock and updates only the views whose
 * bit, or the full-refresh bit, is set. setVariable routes the ids 3 and 4 to the two setters, so
 * generic callers reach the same path.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bramevel.adidasheadphones.R;

public class SpotifyTapItemBindingImpl extends SpotifyTapItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the gesture image has an id. The title and subtitle views are reached without ids
        // as slots 2 and 1, and slot 0 is the root.
        sViewsWithIds.put(R.id.spotify_tap_gesture, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SpotifyTapItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root, the subtitle, the title and the gesture image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SpotifyTapItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the tags on the two text views, which were located without ids, once the array is
        // built.
        this.subtitleText.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 means "refresh everything". Both masks in executeBindings include it, so
                // both text views are rewritten.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // A value that is not a String fails the cast with a ClassCastException. An id other
            // than 3 or 4 returns false, so callers can tell the variable was not taken.
            if (3 == variableId) {
                setTitle((String) variable);
            }
            else if (4 == variableId) {
                setSubtitle((String) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setTitle(@Nullable String Title) {
        this.title = Title;
        synchronized(this) {
            // The bit is OR-ed in, so a subtitle change that is still pending keeps its 0x2 bit.
            mDirtyFlags |= 0x1L;
        }
        // Notifies with the same id that setVariable uses for the title, then schedules the
        // rebind.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.subtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and reset in one locked step. A setter called during the rebind
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String Title = title;
        java.lang.String Subtitle = subtitle;
        // 0x5 tests the title bit or the full-refresh bit. For example, after only setTitle the
        // flags are 0x1, so 0x1 & 0x5 updates the title, while 0x1 & 0x6 is 0 and the subtitle is
        // skipped.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, Title);
        }
        // 0x6 tests the subtitle bit or the full-refresh bit. The all-ones starting value matches
        // both masks, so the first pass sets both texts, including null.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, Subtitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): subtitle
        flag mapping end*/
}
