/*
 * Wires the battery preservation layout to its bindings. The root ScrollView and an inner
 * ConstraintLayout are tracked privately, while three copies of list_item_battery_preservation
 * included in that ConstraintLayout become child bindings for the max charge limit, charging speed
 * and temperature limit rows. A single long of dirty bits records what needs rebinding, and a full
 * invalidation sets bit 0x10, which makes executeBindings write the localized title and subtitle
 * into each row. Invalidation, pending checks, binding passes and the lifecycle owner are all
 * forwarded to the three children.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.sydalio.android.Sydalio;
import com.bramevel.adidasheadphones.R;
import com.bramevel.uicomponents.batterypreservation.BatteryPreservationCircleView;
import com.bramevel.uicomponents.dragablelevelcontrol.CustomDiscreteSlider;

public class FragmentBatteryPreservationBindingImpl extends FragmentBatteryPreservationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    
    static {
        // Seven slots, indexed as in the bindings array: 0 root, 1 inner layout, 2 to 4 included
        // rows, 5 circle, 6 slider.
        includes = new ViewDataBinding.IncludedLayouts(7);
        // The includes sit inside slot 1 and land in slots 2, 3 and 4. The constructor passes slot
        // 3 as maxChargeLimit, slot 4 as chargingSpeed and slot 2 as temperatureLimit, so
        // reordering one side means reordering the other.
        includes.setIncludes(1, new String[]{"list_item_battery_preservation", "list_item_battery_preservation", "list_item_battery_preservation"},
            new int[]{2, 3, 4}, new int[]{R.layout.list_item_battery_preservation, R.layout.list_item_battery_preservation, R.layout.list_item_battery_preservation});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.batteryPreservationCircle, 5);
        viewsWithIds.put(R.id.batteryPreservationSlider, 6);
    }
    @NonNull
    private final ScrollView mboundView0;
    /**
     * Held only so its tag can be cleared in the constructor.
     */
    @NonNull
    private final ConstraintLayout mboundView1;

    public FragmentBatteryPreservationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }
    private FragmentBatteryPreservationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 3 gives each row an id (0 maxChargeLimit, 1 chargingSpeed, 2
        // temperatureLimit), which is the same numbering onFieldChange switches on.
        super(bindingComponent, root, 3
            , (BatteryPreservationCircleView) bindings[5]
            , (CustomDiscreteSlider) bindings[6]
            , (BatteryPreservationBinding) bindings[3]
            , (BatteryPreservationBinding) bindings[4]
            , (BatteryPreservationBinding) bindings[2]
            );
        // This must follow super, because the row fields are only assigned there.
        setContainedBinding(maxChargeLimit);
        setContainedBinding(chargingSpeed);
        setContainedBinding(temperatureLimit);
        this.mboundView0 = (ScrollView) bindings[0];
        // The tags used to locate views during mapping are cleared once the views have been
        // captured.
        this.mboundView0.setTag(null);
        this.mboundView1 = (ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x10 instead of OR-ing it, which drops any row bits; those bits only
                // matter to hasPendingBindings, and 0x10 already makes that true.
                mDirtyFlags = 0x10L;
        }
        // The children are invalidated before requestRebind so the scheduled pass rebinds them
        // too.
        temperatureLimit.invalidateAll();
        maxChargeLimit.invalidateAll();
        chargingSpeed.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked after this binding's own flags: one pending row is enough to make the whole
        // screen pending.
        if (temperatureLimit.hasPendingBindings()) {
            return true;
        }
        if (maxChargeLimit.hasPendingBindings()) {
            return true;
        }
        if (chargingSpeed.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5 is the only variable id accepted here; any other id returns false so the caller knows
        // it was not taken.
        if (5 == variableId) {
            setViewModel((com.bramevel.adidasheadphones.ui.settings.batterypreservation.BatteryPreservationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Ids outside 0 to 2 fall through to false, so no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeMaxChargeLimit((BatteryPreservationBinding) object, fieldId);
            case 1 :
                return onChangeChargingSpeed((BatteryPreservationBinding) object, fieldId);
            case 2 :
                return onChangeTemperatureLimit((BatteryPreservationBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMaxChargeLimit(BatteryPreservationBinding object, int fieldId) {
        // Field id 0 is the whole-object change. Setting 0x1 and returning true asks for a rebind,
        // but executeBindings acts only on 0x10, so the row's own executeBindingsOn does the work.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeChargingSpeed(BatteryPreservationBinding object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTemperatureLimit(BatteryPreservationBinding object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.bramevel.adidasheadphones.ui.settings.batterypreservation.BatteryPreservationViewModel ViewModel) {
        // Only stores the reference: no dirty bit is set, no rebind is requested, and
        // executeBindings does not read it.
        this.viewModel = ViewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change that arrives during the
            // pass sets fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // For example, after invalidateAll the flags are 0x10, the test is nonzero and all six
        // texts are set; after only onChangeChargingSpeed the flags are 0x2, the test is zero and
        // the texts stay as they are.
        if ((dirtyFlags & 0x10L) != 0) {
            // static texts of the three included rows, set only on a full rebind
            maxChargeLimit.setSubtitle(Sydalio.getStringForView(getRoot().getResources(), R.string.battery_preservation_max_charge_limit_subtitle));
            maxChargeLimit.setTitle(Sydalio.getStringForView(getRoot().getResources(), R.string.battery_preservation_max_charge_limit_title));
            chargingSpeed.setSubtitle(Sydalio.getStringForView(getRoot().getResources(), R.string.battery_preservation_charging_speed_subtitle));
            chargingSpeed.setTitle(Sydalio.getStringForView(getRoot().getResources(), R.string.battery_preservation_charging_speed_title));
            temperatureLimit.setSubtitle(Sydalio.getStringForView(getRoot().getResources(), R.string.battery_preservation_temperature_limit_subtitle));
            temperatureLimit.setTitle(Sydalio.getStringForView(getRoot().getResources(), R.string.battery_preservation_temperature_limit_title));
        }
        // These calls run outside the flag test, so every pass of this binding also lets each row
        // bind its own pending changes.
        ViewDataBinding.executeBindingsOn(temperatureLimit);
        ViewDataBinding.executeBindingsOn(maxChargeLimit);
        ViewDataBinding.executeBindingsOn(chargingSpeed);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): maxChargeLimit
        flag 1 (0x2L): chargingSpeed
        flag 2 (0x4L): temperatureLimit
        flag 4 (0x10L): null
    flag mapping end*/

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner owner) {
        // The owner is passed down so that any lifecycle-aware observation in the rows follows the
        // same owner as this screen.
        super.setLifecycleOwner(owner);
        temperatureLimit.setLifecycleOwner(owner);
        maxChargeLimit.setLifecycleOwner(owner);
        chargingSpeed.setLifecycleOwner(owner);
    }
}
