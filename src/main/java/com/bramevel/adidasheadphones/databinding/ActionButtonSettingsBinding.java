/*
 * Binds the action-button settings screen. The constructor resolves fourteen view slots from the
 * root, passes them and four included option layouts to the superclass, and schedules a first
 * bind. A CAViewModel set through setViewModel or setVariable supplies two LiveData<Boolean>
 * values, leftEnabled and rightEnabled, which executeBindings observes as local fields 0 and 1. A
 * change to either arrives through onFieldChange, which sets a dirty bit. The requested rebind
 * then runs executeBindings, which turns each boolean into VISIBLE or GONE for one radio button.
 * All of this is driven by the mDirtyFlags bit set, which is read and cleared under the instance
 * lock.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel;

public class ActionButtonSettingsBinding extends FragmentCaDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.noise_control_detail, 4);
        sViewsWithIds.put(R.id.runastic_detail, 5);
        sViewsWithIds.put(R.id.spotify_detail, 6);
        sViewsWithIds.put(R.id.volume_control_detail, 7);
        sViewsWithIds.put(R.id.actionsHeader, 8);
        sViewsWithIds.put(R.id.action_group, 9);
        sViewsWithIds.put(R.id.action_runastic, 10);
        sViewsWithIds.put(R.id.action_spotify, 11);
        sViewsWithIds.put(R.id.action_default_assistant, 12);
        sViewsWithIds.put(R.id.action_none, 13);
    }

    // views
    @NonNull
    private final android.widget.ScrollView scrollView;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout constraintLayout;

    public ActionButtonSettingsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills a 14-element array, one entry per
        // slot, which the private constructor then casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private ActionButtonSettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields, matching ids 0 and 1 used by
        // updateLiveDataRegistration and onFieldChange. Slots 4 to 7 hold included layouts; each
        // is wrapped in its own binding only when its view was found, and null is passed
        // otherwise. The buttons go in the order the fragment reads them: none, noise control,
        // assistant, music app, running, volume.
        super(bindingComponent, root, 2
                , (android.widget.RadioButton) bindings[13]
                , (android.widget.RadioGroup) bindings[9]
                , (android.widget.RadioButton) bindings[2]
                , (android.widget.RadioButton) bindings[12]
                , (android.widget.RadioButton) bindings[11]
                , (android.widget.RadioButton) bindings[10]
                , (android.widget.RadioButton) bindings[3]
                , (android.widget.TextView) bindings[8]
                , (bindings[4] != null) ? com.bramevel.adidasheadphones.databinding.NoiseControlOptionsBinding.bind((android.view.View) bindings[4]) : null
                , (bindings[5] != null) ? com.bramevel.adidasheadphones.databinding.AdidasOptionsBinding.bind((android.view.View) bindings[5]) : null
                , (bindings[6] != null) ? com.bramevel.adidasheadphones.databinding.SpotifyOptionsBinding.bind((android.view.View) bindings[6]) : null
                , (bindings[7] != null) ? com.bramevel.adidasheadphones.databinding.VolumeControlOptionsBinding.bind((android.view.View) bindings[7]) : null
        );
        // initialize components
        this.secondRadioButton.setTag(null);
        this.sixthRadioButton.setTag(null);
        // scrollView and constraintLayout belong only to this subclass and come from slots 0 and
        // 1, which sViewsWithIds does not cover.
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.constraintLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.constraintLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Marks everything dirty and requests the first bind; without this call the radio buttons
        // keep their layout visibility until some value changes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x8, the invalidateAll bit, instead of ORing it in. executeBindings tests
            // this bit in both the 0xd and 0xe masks, so both visibilities are recomputed.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports pending work while any dirty bit is set, including the constructor's 0x8
            // until the first executeBindings clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 5 is the variable id of the view model
        if (5 == variableId) {
            setViewModel((com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel ViewModel) {
        // Bit 0x4 falls inside both 0xd and 0xe, so a new or null view model re-registers both
        // LiveData sources and recomputes both visibilities on the next pass.
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        // Notifies property listeners that variable 5 changed before the rebind is requested.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateLiveDataRegistration: 0 for leftEnabled and 1
        // for rightEnabled. Any other index returns false, reporting the change as not handled.
        switch (localFieldId) {
            case 0:
                return onChangeRunasticEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1:
                return onChangeSpotifyEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeRunasticEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> RunasticEnabled, int fieldId) {
        switch (fieldId) {
            // fieldId 0 is what a LiveData change reports. Setting 0x1 makes the next
            // executeBindings enter only the 0xd branch, which updates the left button.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeSpotifyEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SpotifyEnabled, int fieldId) {
        switch (fieldId) {
            // Sets 0x2 for the same kind of change, which selects only the 0xe branch and the
            // right button.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the flags in one locked step, so a change arriving while the views
            // are being updated sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        CAViewModel viewModel = mViewModel;
        // Both start at 0, which equals View.VISIBLE, but each is applied only when its own mask
        // matched and the value was recomputed.
        int leftEnabledVisibility = 0;
        int rightEnabledVisibility = 0;

        // 0xf covers all four flag bits. 0xd is leftEnabled, view model and invalidateAll; 0xe is
        // rightEnabled, view model and invalidateAll. Example: a leftEnabled change gives 0x1,
        // which matches 0xd but not 0xe, so only the left branch runs.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                LiveData<Boolean> viewModelLeftEnabled = null;
                if (viewModel != null) {
                    viewModelLeftEnabled = viewModel.getLeftEnabled();
                }
                // Registration is redone on every pass, so replacing the view model moves the
                // observer off the old LiveData; passing null drops the observation for local
                // field 0.
                updateLiveDataRegistration(0, viewModelLeftEnabled);
                // safeUnbox turns a missing LiveData, or one with no value yet, into false, so the
                // button becomes GONE.
                boolean leftEnabled = ViewDataBinding.safeUnbox(
                        viewModelLeftEnabled != null ? viewModelLeftEnabled.getValue() : null);
                // These bits lie outside 0xf, 0xd and 0xe, so they do not change which later
                // branches run.
                dirtyFlags |= leftEnabled ? 0x20L : 0x10L;
                leftEnabledVisibility = leftEnabled ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0xeL) != 0) {
                LiveData<Boolean> viewModelRightEnabled = null;
                if (viewModel != null) {
                    viewModelRightEnabled = viewModel.getRightEnabled();
                }
                updateLiveDataRegistration(1, viewModelRightEnabled);
                boolean rightEnabled = ViewDataBinding.safeUnbox(
                        viewModelRightEnabled != null ? viewModelRightEnabled.getValue() : null);
                dirtyFlags |= rightEnabled ? 0x80L : 0x40L;
                rightEnabledVisibility = rightEnabled ? View.VISIBLE : View.GONE;
            }
        }
        // The same masks guard the writes, so a button whose inputs did not change is left alone
        // on this pass.
        if ((dirtyFlags & 0xdL) != 0) {
            this.secondRadioButton.setVisibility(leftEnabledVisibility);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.sixthRadioButton.setVisibility(rightEnabledVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.leftEnabled
        flag 1 (0x2L): viewModel.rightEnabled
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): invalidateAll
    flag mapping end*/
}
