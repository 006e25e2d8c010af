/*
 * Fills a settings screen that includes two spotify_tap_item layouts. The first gets the
 * start-music title and subtitle strings, and the second gets the change-music strings. The screen
 * has no variables. mDirtyFlags records only changes in the two nested bindings and a full
 * refresh. executeBindings sets the texts only on a full refresh, then rebinds both nested layouts
 * on every pass. Invalidation and the lifecycle owner are forwarded to both nested bindings, so
 * they refresh with this one.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.sydalio.android.Sydalio;
import com.bramevel.adidasheadphones.R;

public class SpotifyTapBinding extends SpotifyTapSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    @NonNull
    private final ConstraintLayout mboundView1;
    /**
     * Bits: 1 is the first item binding, 2 is the second item binding, and 4 is a full refresh.
     * The initial -1 is replaced with 4 by the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    static {
        // There are 11 slots. Slot 1 contains two spotify_tap_item includes whose bindings go to
        // slots 2 and 3.
        includes = new ViewDataBinding.IncludedLayouts(11);
        includes.setIncludes(1, new String[]{"spotify_tap_item", "spotify_tap_item"}, new int[]{2, 3}, new int[]{R.layout.spotify_tap_item, R.layout.spotify_tap_item});
        // Views that have only an id are mapped to slots 4 to 10, so mapBindings stores them for
        // the parent constructor.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.spotify_tap_hero, 4);
        viewsWithIds.put(R.id.spotify_tap_placeholder, 5);
        viewsWithIds.put(R.id.spotify_tap_headline_1, 6);
        viewsWithIds.put(R.id.headline_divider, 7);
        viewsWithIds.put(R.id.spotify_tap_headline_2, 8);
        viewsWithIds.put(R.id.spotify_tap_item_divider, 9);
        viewsWithIds.put(R.id.spotify_tap_logo, 10);
    }

    public SpotifyTapBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, includes, viewsWithIds));
    }

    private SpotifyTapBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 2 matches the local ids 0 and 1 handled in onFieldChange. Slot 0, the root
        // ScrollView, is passed on as spotifyTapSettingsRoot.
        super(bindingComponent, root, 2, (View) bindings[7], (TextView) bindings[6], (TextView) bindings[8], (ImageView) bindings[4], (SpotifyTapItemBinding) bindings[2], (SpotifyTapItemBinding) bindings[3], (View) bindings[9], (ImageView) bindings[10], (ImageView) bindings[5], (ScrollView) bindings[0]);
        this.mboundView1 = (ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Both nested bindings are registered so their changes reach this binding's change
        // tracking.
        setContainedBinding(this.includeLeft);
        setContainedBinding(this.includeRight);
        this.scrollContainer.setTag(null);
        setRootTag(root);
        // Bit 4 from invalidateAll makes the first executeBindings fill in all four texts.
        invalidateAll();
    }

    /**
     * Local id 1 maps to bit 2. That bit makes hasPendingBindings true and leads to a pass that
     * rebinds the nested layouts.
     */
    private boolean onChangeItemTwo(SpotifyTapItemBinding ItemTwo, int fieldId) {
        // field id 0 stands for a change of the whole object
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemOne(SpotifyTapItemBinding ItemOne, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        // Pending work in either nested binding counts as pending here, even when this binding's
        // own flags are clear.
        if (this.includeLeft.hasPendingBindings()) {
            return true;
        }
        if (this.includeRight.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 4 instead of ORing drops bits 1 and 2. Nothing is lost, because a full
            // refresh sets the texts and rebinds both nested layouts anyway.
            this.mDirtyFlags = 4L;
        }
        this.includeLeft.invalidateAll();
        this.includeRight.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 maps to bit 1 and id 1 maps to bit 2. Any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeItemOne((SpotifyTapItemBinding) object, fieldId);
            case 1:
                return onChangeItemTwo((SpotifyTapItemBinding) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;
        synchronized (this) {
            // The flags are taken and cleared under the lock, so a change that arrives during the
            // pass sets a new bit instead of being wiped.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Only bit 4 sets the texts. Example: after invalidateAll the flags are 4, and 4 & 4 != 0,
        // so all four strings are read through the root view's Resources. After a nested change
        // the flags are 1, and 1 & 4 = 0, so the texts stay as they are.
        if ((dirtyFlags & 4L) != 0) {
            this.includeLeft.setSubtitle(Sydalio.getStringForView(getRoot().getResources(), R.string.spotify_tap_start_music_subtitle));
            this.includeLeft.setTitle(Sydalio.getStringForView(getRoot().getResources(), R.string.spotify_tap_start_music_title));
            this.includeRight.setSubtitle(Sydalio.getStringForView(getRoot().getResources(), R.string.spotify_tap_change_music_subtitle));
            this.includeRight.setTitle(Sydalio.getStringForView(getRoot().getResources(), R.string.spotify_tap_change_music_title));
        }
        // Both nested bindings are executed on every pass, so their own pending changes are
        // applied as well.
        ViewDataBinding.executeBindingsOn(this.includeLeft);
        ViewDataBinding.executeBindingsOn(this.includeRight);
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Both included layouts receive the same owner as this binding.
        this.includeLeft.setLifecycleOwner(lifecycleOwner);
        this.includeRight.setLifecycleOwner(lifecycleOwner);
    }
}
