/*
 * Adapts a CompoundButton checked-change event to a CheckedCallback, passing along the position
 * fixed at construction with the button and its new state, so one callback can serve several
 * buttons.
 */
package com.bramevel.adidasheadphones.generated.callback;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final CheckedCallback listener;
    final int position;

    public interface CheckedCallback {
        void onChecked(int position, CompoundButton target, boolean checked);
    }

    public CheckedChangeListener(CheckedCallback checkedCallback, int pos) {
        listener = checkedCallback;
        position = pos;
    }

    @Override
    public void onCheckedChanged(CompoundButton target, boolean checked) {
        listener.onChecked(position, target, checked);
    }
}
