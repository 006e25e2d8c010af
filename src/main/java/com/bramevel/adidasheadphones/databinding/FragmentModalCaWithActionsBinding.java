/*
 * Concrete binding for fragment_modal_ca that also owns an included custom_actions layout.
 * mapBindings fills four slots: 0 the root ConstraintLayout, 1 the included CustomActionsBinding,
 * 2 and 3 the header and close views. The included binding is the one observed local field, and
 * its changes arrive in onFieldChange. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings all forward to it, so parent and child rebind together. Dirty bit 0x1 marks a
 * child change and 0x2 a full invalidation.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.View;

import com.bramevel.adidasheadphones.R;

public class FragmentModalCaWithActionsBinding extends FragmentModalCaBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        // The include table is sized to the slot count; setIncludes(0, ...) places the
        // custom_actions include under slot 0 and its binding in slot 1.
        includes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        includes.setIncludes(0
            , new String[] {"custom_actions"}
            , new int[] {1}
            , new int[] {R.layout.custom_actions});
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.caHeaderModal, 2);
        viewsWithIds.put(R.id.closeCAModal, 3);
    }
    // views
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentModalCaWithActionsBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }
    private FragmentModalCaWithActionsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed local fields, the included binding, which onFieldChange sees
        // as localFieldId 0.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (com.bramevel.adidasheadphones.databinding.CustomActionsBinding) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Registers the included binding as a child of this one.
        setContainedBinding(this.customActionsView);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(@androidx.annotation.Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.customActionsView.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so one request rebinds both.
        customActionsView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here even when this binding's own flags are
        // clear.
        if (customActionsView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCustomActionsView((com.bramevel.adidasheadphones.databinding.CustomActionsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCustomActionsView(com.bramevel.adidasheadphones.databinding.CustomActionsBinding object, int fieldId) {
        // field id 0 stands for a change of all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Flags are cleared first, then the child runs its own pending bindings inside this pass.
        executeBindingsOn(customActionsView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
