/*
 * Binds a scroll-view screen to an enabled flag and a CAViewModel. The screen holds a title, an
 * icon, a progress bar and an included custom_actions layout. Setters and change callbacks only OR
 * bits into mDirtyFlags under the object's lock and then request a rebind. executeBindings later
 * takes and clears those bits in one step, and it updates only the views whose inputs changed. The
 * included binding is invalidated, rebound and given the lifecycle owner together with this one,
 * so both stay in step.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel;

public class ActionButtonBinding extends FragmentCustomActionsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    @NonNull
    private final ScrollView mboundView0;
    @NonNull
    private final ConstraintLayout mboundView1;
    /**
     * Bits: 1 is the included actions binding, 2 is the mode index LiveData, 4 is enabled, 8 is
     * the view model, and 16 is a full refresh set by invalidateAll. The initial -1 is overwritten
     * with 16 by the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    static {
        // The layout has 6 binding slots. Slot 1, the ConstraintLayout, contains the
        // custom_actions layout, and that layout's binding is stored at slot 5.
        includes = new ViewDataBinding.IncludedLayouts(6);
        includes.setIncludes(1, new String[]{"custom_actions"}, new int[]{5}, new int[]{R.layout.custom_actions});
        // No id-only views need mapping, so null is passed on to mapBindings.
        viewsWithIds = null;
    }

    public ActionButtonBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 6-slot array from the root view, and the private constructor unpacks
        // that array by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }

    private ActionButtonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observed local fields: id 0 for the included binding and id 1 for
        // the mode index LiveData, matching onFieldChange. The slots used are 4 for the title, 2
        // for the icon, 5 for the included binding and 3 for the progress bar.
        super(bindingComponent, root, 2, (TextView) bindings[4], (ImageView) bindings[2], (com.bramevel.adidasheadphones.databinding.CustomActionsBinding) bindings[5], (ProgressBar) bindings[3]);
        this.textView.setTag(null);
        this.imageView.setTag(null);
        // Registering the included binding lets its changes reach this binding's change tracking.
        setContainedBinding(this.includedActions);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // invalidateAll sets bit 16, which both masks in executeBindings include, so the first
        // pass applies every value.
        invalidateAll();
    }

    private boolean onChangeCustomActions(CustomActionsBinding CustomActions, int fieldId) {
        // field id 0 stands for a change of the whole object
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs when the observed mode index LiveData changes. Bit 2 is in mask 26, so the next pass
     * reloads the icon.
     */
    private boolean onChangeLiveData(androidx.lifecycle.MutableLiveData<Integer> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 2: enabled, 5: view model
        if (2 == variableId) {
            setEnabled((Boolean) variable);
        } else {
            if (5 != variableId) {
                return false;
            }
            setViewModel((CAViewModel) variable);
        }
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set here or while the included binding has its own pending
        // work. The included check runs outside the lock.
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        if (this.includedActions.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 16L;
        }
        // The full refresh is passed down before requestRebind, so the included layout is redrawn
        // in the same cycle.
        this.includedActions.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeCustomActions((CustomActionsBinding) object, fieldId);
            case 1:
                return onChangeLiveData((androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setEnabled(@Nullable Boolean Enabled) {
        // The field is written before the bit is set, so the coming pass reads the new value.
        // Property id 2 matches the id that setVariable accepts.
        this.enabled = Enabled;
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable CAViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copying and clearing the flags together means a setter that runs during this pass sets a
        // fresh bit and schedules another pass, so its change is not lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        boolean require_property__enabled = false;
        Boolean value__mEnabled = this.enabled;
        CAViewModel value__mViewModel = this.viewModel;
        int value__mViewModelModeIndex = 0;
        int viewisVisibleBooleanVie = 0;
        int viewisVisibleBooleanVieRemainder = 0;
        // Mask 20 is bit 4 (enabled) or bit 16 (full refresh). Example: after setEnabled(true) the
        // flags are 4, and 4 & 20 = 4, so the title and included layout become VISIBLE and the
        // progress bar GONE. With false or null, which safeUnbox turns into false, the
        // visibilities are swapped.
        if ((dirtyFlags & 20L) != 0L) {
            require_property__enabled = ViewDataBinding.safeUnbox(value__mEnabled);
            if ((dirtyFlags & 20L) != 0L) {
                if (require_property__enabled) {
                    dirtyFlags |= 64L;
                    dirtyFlags |= 256L;
                } else {
                    dirtyFlags |= 32L;
                    dirtyFlags |= 128L;
                }
            }
            viewisVisibleBooleanVie = require_property__enabled ? View.VISIBLE : View.GONE;
            viewisVisibleBooleanVieRemainder = require_property__enabled ? View.GONE : View.VISIBLE;
        }
        // Mask 26 is bits 2, 8 and 16: a new mode index value, a new view model, or a full
        // refresh. Example: setViewModel sets 8, and 8 & 26 = 8, so the LiveData is fetched from
        // the view model again.
        if ((dirtyFlags & 26L) != 0) {
            LiveData<Integer> value__mViewModelModeIndex1c = null;
            if (value__mViewModel != null) {
                value__mViewModelModeIndex1c = value__mViewModel.getModeIndex();
            }
            // Slot 1 switches observation from the previous LiveData to this one, or to none when
            // it is null, so later emissions come back through onChangeLiveData.
            updateLiveDataRegistration(1, value__mViewModelModeIndex1c);
            Integer value__mViewModelModeIndexBoxed = null;
            if (value__mViewModelModeIndex1c != null) {
                value__mViewModelModeIndexBoxed = value__mViewModelModeIndex1c.getValue();
            }
            // A null view model, a null LiveData or a null value all unbox to 0.
            value__mViewModelModeIndex = ViewDataBinding.safeUnbox(value__mViewModelModeIndexBoxed);
        }
        if ((dirtyFlags & 20L) != 0) {
            this.textView.setVisibility(viewisVisibleBooleanVie);
            this.includedActions.getRoot().setVisibility(viewisVisibleBooleanVie);
            this.progressBar.setVisibility(viewisVisibleBooleanVieRemainder);
        }
        if ((dirtyFlags & 26L) != 0) {
            this.imageView.setImageResource(value__mViewModelModeIndex);
        }
        // The included binding is rebound on every pass, even when no bit here was set, so its own
        // pending changes are applied too.
        ViewDataBinding.executeBindingsOn(this.includedActions);
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner down lets the included layout's LiveData observers follow the same
        // lifecycle.
        this.includedActions.setLifecycleOwner(lifecycleOwner);
    }
}
