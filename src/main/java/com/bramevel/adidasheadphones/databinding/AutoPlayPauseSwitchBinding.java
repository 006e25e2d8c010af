/*
 * Connects an auto play/pause settings switch to AutoPlayPauseViewModel in both directions. When
 * the view model is set or its autoPlayPauseState LiveData emits, a dirty bit is raised and
 * executeBindings reads the current WearSensorAction, checking the switch when isPlayPause() is
 * true. In the other direction, a CheckedChangeListener on the switch calls onChecked, which hands
 * the new state to setAutoPlayPauseEnabled. All work is driven by one dirtyFlags word guarded by
 * synchronized(this): 0x1 for a LiveData change, 0x2 for a new view model and 0x4 for a full
 * invalidation.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.LiveData;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.settings.autoPlayPause.AutoPlayPauseViewModel;
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.WearSensorAction;

public class AutoPlayPauseSwitchBinding extends AutoPlayPauseSettingsBinding implements com.bramevel.adidasheadphones.generated.callback.CheckedChangeListener.CheckedCallback {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Only the divider is found by id. The switch and the root are found through their binding
    // tags, which gives the three slots passed to mapBindings.
    sViewsWithIds.put(R.id.autoPlayPauseDivider, 2);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Created once in the constructor and reused; it forwards checked changes to onChecked with
   * callback id 1.
   */
  @Nullable
  private final CompoundButton.OnCheckedChangeListener autoPlayCheckedListener;

  private long dirtyFlags = -1L;

  public AutoPlayPauseSwitchBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
    this(bindingComponent, view,mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
  }

  private AutoPlayPauseSwitchBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
    // A local field count of 1 reserves slot 0 for the LiveData watched through
    // updateLiveDataRegistration.
    super(bindingComponent, view, 1
            , (View) bindings[2]
            , (SwitchCompat) bindings[1]
    );
    // initialize components

    this.autoPlaySwitch.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(view);
    this.autoPlayCheckedListener = new com.bramevel.adidasheadphones.generated.callback.CheckedChangeListener(this, 1);
    // Sets only 0x4, which lies inside the 0x7 mask, so the first executeBindings both sets the
    // checked state and installs the listener.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 5 is the variable id for viewModel, the same id setViewModel passes to
    // notifyPropertyChanged. Any other id is rejected with false.
    if (5 == variableId) {
      setViewModel((AutoPlayPauseViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Slot 0 is the autoPlayPauseState LiveData registered in executeBindings; changes in any
        // other slot are ignored.
        return onChangeViewModelData((LiveData<WearSensorAction>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelData(LiveData<WearSensorAction> ViewModelData, int fieldId) {
    switch (fieldId) {
      // Only field id 0, meaning the LiveData value itself changed, sets bit 0x1 and returns true,
      // which makes the base class schedule a rebind.
      case 0: {
        synchronized(this) {
          dirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Copies and clears the flags under the lock. A change that arrives while the views are being
    // updated sets new bits and causes another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    AutoPlayPauseViewModel viewModel = this.viewModel;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelAutoPlayPauseStatePlayPause = false;
    LiveData<WearSensorAction> viewModelAutoPlayPauseState = null;
    WearSensorAction androidxDatabindingViewDataBindingSafeUnboxViewModelAutoPlayPauseStateGetValue = null;

    // Any of the three bits forces a reread of the state. A null view model, null LiveData or null
    // value leaves the flag false, so the switch shows unchecked.
    if ((dirtyFlags & 0x7L) != 0) {

        if (viewModel != null) {
          // read viewModel.autoPlayPauseState
          viewModelAutoPlayPauseState = viewModel.getAutoPlayPauseState();
        }
        // This is called even with null so that, when the view model is replaced or cleared, the
        // observer moves off the previous LiveData.
        updateLiveDataRegistration(0, viewModelAutoPlayPauseState);

        if (viewModelAutoPlayPauseState != null) {
          // read viewModel.autoPlayPauseState.getValue()
          androidxDatabindingViewDataBindingSafeUnboxViewModelAutoPlayPauseStateGetValue = viewModelAutoPlayPauseState.getValue();
        }

        if (androidxDatabindingViewDataBindingSafeUnboxViewModelAutoPlayPauseStateGetValue != null) {
          // read viewModel.autoPlayPauseState.getValue().getPlayPause()
          androidxDatabindingViewDataBindingSafeUnboxViewModelAutoPlayPauseStatePlayPause = androidxDatabindingViewDataBindingSafeUnboxViewModelAutoPlayPauseStateGetValue.getPlayPause();
        }
        androidxDatabindingViewDataBindingSafeUnboxViewModelAutoPlayPauseStatePlayPause = safeUnbox(androidxDatabindingViewDataBindingSafeUnboxViewModelAutoPlayPauseStatePlayPause);
    }
    if ((dirtyFlags & 0x7L) != 0) {
      CompoundButtonBindingAdapter.setChecked(this.autoPlaySwitch, androidxDatabindingViewDataBindingSafeUnboxViewModelAutoPlayPauseStatePlayPause);
    }
    // The listener is attached only on a full invalidation. On the first pass setChecked runs
    // before this, so the initial state never reaches onChecked, while later LiveData changes that
    // flip the switch do. A new view model needs no new listener because onChecked reads
    // this.viewModel on every call.
    if ((dirtyFlags & 0x4L) != 0) {
      CompoundButtonBindingAdapter.setListeners(this.autoPlaySwitch, autoPlayCheckedListener, (InverseBindingListener)null);
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x4L;
    }
    requestRebind();
  }
  // callback impls
  @Override
  public final void onChecked(int callbackArg_0, CompoundButton callbackArg_1, boolean callbackArg_2) {
    // localize variables for thread safety
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    AutoPlayPauseViewModel viewModel = this.viewModel;

    // Without a view model, the user's toggle changes only the switch itself and is not passed on.
    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {

      viewModel.setAutoPlayPauseEnabled(callbackArg_2);
    }
  }

  @Override
  public void setViewModel(@Nullable AutoPlayPauseViewModel viewModel) {
    // The field is written before the lock is taken. The 0x2 bit and the rebind request make the
    // next executeBindings read it and re-register the LiveData.
    this.viewModel = viewModel;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }
}
