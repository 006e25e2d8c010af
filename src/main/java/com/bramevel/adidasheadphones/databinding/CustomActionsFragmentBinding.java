/*
 * The concrete data binding for the custom actions screen. It maps the inflated tree into a
 * ten-slot array, passes the views to its base class, and adopts an included pager binding as a
 * child. Bits in mDirtyFlags track two bound variables, an enabled flag and a view model, along
 * with the view model's mode-index LiveData and the included binding. Setters and change callbacks
 * set bits and ask for a rebind, and executeBindings takes and clears the bits under lock and
 * updates only the affected views. The enabled flag turns the content views and header on or off
 * with the progress bar shown the opposite way, and the mode index becomes the icon's image
 * resource.
 */
package com.bramevel.adidasheadphones.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.bramevel.adidasheadphones.R;
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel;

public class CustomActionsFragmentBinding extends FragmentCustomActionsPagerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized to the ten binding slots. Slot 1, the content layout, includes the
        // custom_actions_pager layout, whose binding lands in slot 7.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1, 
            new String[] {"custom_actions_pager"},
            new int[] {7},
            new int[] {R.layout.custom_actions_pager});
        // These views have ids but no expressions. They get slots 8 and 9 only so the constructor
        // can hand them to the base class.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.custom_action_legend_banner, 8);
        sViewsWithIds.put(R.id.customActionLegendText, 9);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
    @NonNull
    private final ScrollView scrollView;


    public CustomActionsFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Walks the view tree once and fills a ten-element array. Slot 0 is the root scroll view
        // and slot 1 is the content layout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private CustomActionsFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the local field count: field 0 watches the included pager and field 1 the
        // mode-index LiveData, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ProgressBar) bindings[3]
            , (CustomActionsPagerBinding) bindings[7]
            );
        // Clears the tags that mapBindings used to find the bound views.
        this.recyclerView.setTag(null);
        this.headline.setTag(null);
        this.description.setTag(null);
        this.icon.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.contentLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.progressBar2.setTag(null);
        // Makes the header binding a child of this one, so the header takes part in this binding's
        // updates.
        setContainedBinding(header);
        setRootTag(root);
        // The mDirtyFlags initializer has already run, and invalidateAll now replaces it with 0x10
        // so the first pass rebinds everything.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 falls inside both masks used in executeBindings, 0x14 and 0x1a, so both
                // update blocks run. The header is invalidated as well.
                mDirtyFlags = 0x10L;
        }
        header.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work if this binding or the included header still has dirty state.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any variable id other than these two is left alone and reported as not set.
        if (2 == variableId) {
            setEnabled((Boolean) variable);
        }
        else if (5 == variableId) {
            setViewModel((com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel) variable);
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
                // Local field ids match the registrations: 0 is the included pager and 1 is the
                // LiveData registered in executeBindings.
                return onChangeCustomActionsPager((CustomActionsPagerBinding) object, fieldId);
            case 1 :
                return onChangeLiveData((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCustomActionsPager(CustomActionsPagerBinding CustomActionsPager, int fieldId) {
        // Only whole-object notifications (BR._all) mark the pager dirty; other property ids are
        // ignored and return false.
        if (fieldId == com.bramevel.adidasheadphones.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLiveData(androidx.lifecycle.MutableLiveData<Integer> LiveData, int fieldId) {
        if (fieldId == com.bramevel.adidasheadphones.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setEnabled(@Nullable Boolean Enabled) {
        // The field is written before its dirty bit is set, so the next executeBindings reads the
        // new value.
        this.enabled2 = Enabled;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel ViewModel) {
        // Setting bit 0x8 makes the next pass read the new view model and re-register its
        // LiveData.
        this.viewModel2 = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        header.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under lock, so changes made while the views update set
            // fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean enabled = enabled2;
        CAViewModel viewModel = viewModel2;
        int iconResource = 0;
        int viewEnabledVALSeekbarVIEWGONE = 0;
        int viewEnabledVALSeekbarVIEWVISIBLE = 0;

        // 0x14 means the enabled flag changed (0x4) or a full rebind was requested (0x10).
        if ((dirtyFlags & 0x14L) != 0) {
            // safeUnbox treats a null Boolean as false, so a null enabled hides the content and
            // shows the progress bar.
            boolean androidxDatabindingViewDataBindingSafeUnboxEnabled = ViewDataBinding.safeUnbox(enabled);
            if ((dirtyFlags & 0x14L) != 0) {
                if (androidxDatabindingViewDataBindingSafeUnboxEnabled) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
            }
            // Example: enabled true gives VISIBLE for the content and GONE for the progress bar;
            // false or null gives the reverse.
            viewEnabledVALSeekbarVIEWVISIBLE = androidxDatabindingViewDataBindingSafeUnboxEnabled ? View.VISIBLE : View.GONE;
            viewEnabledVALSeekbarVIEWGONE = androidxDatabindingViewDataBindingSafeUnboxEnabled ? View.GONE : View.VISIBLE;
        }
        // 0x1a means the LiveData value changed (0x2), a new view model was set (0x8), or a full
        // rebind was requested (0x10).
        if ((dirtyFlags & 0x1aL) != 0) {
            LiveData<Integer> liveData = null;
            java.lang.Integer liveDataGetValue = null;
            if (viewModel != null) {
                // read viewModel.modeIndex
                liveData = viewModel.getModeIndex();
            }
            // Moves observation of slot 1 to the current view model's LiveData, replacing the
            // earlier one, or clears it when liveData is null.
            updateLiveDataRegistration(1, liveData);
            if (liveData != null) {
                // read viewModel.modeIndex.getValue()
                liveDataGetValue = liveData.getValue();
            }
            // A missing view model or a LiveData with no value unboxes to 0.
            iconResource = ViewDataBinding.safeUnbox(liveDataGetValue);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.recyclerView.setVisibility(viewEnabledVALSeekbarVIEWVISIBLE);
            this.headline.setVisibility(viewEnabledVALSeekbarVIEWVISIBLE);
            this.description.setVisibility(viewEnabledVALSeekbarVIEWVISIBLE);
            this.progressBar2.setVisibility(viewEnabledVALSeekbarVIEWGONE);
            this.header.getRoot().setVisibility(viewEnabledVALSeekbarVIEWVISIBLE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // The mode index is used directly as a drawable resource id, and 0 leaves the icon
            // without an image.
            this.icon.setImageResource(iconResource);
        }
        // The included header runs its own pending bindings after this binding's views are
        // updated, on every pass.
        ViewDataBinding.executeBindingsOn(header);
    }
    // dirty flags: 0x1 included pager, 0x2 viewModel.modeIndex, 0x4 enabled, 0x8 viewModel, 0x10 rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
