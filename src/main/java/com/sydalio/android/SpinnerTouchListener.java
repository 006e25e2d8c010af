package com.sydalio.android;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

/**
 * Opens the draft overlay's screen-tag list in a popup list instead of the spinner's own dropdown
 * (which cannot open from an overlay window on some devices); a chosen tag goes into the edit text.
 */
public class SpinnerTouchListener implements View.OnTouchListener {
    private final Spinner spinner;
    private final ListView list;
    private final EditText target;

    public SpinnerTouchListener(SydalioCore core, Spinner spinner, ListView list, EditText target) {
        this.spinner = spinner;
        this.list = list;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        final PopupWindow popup = new PopupWindow(list, spinner.getWidth(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setAdapter((ArrayAdapter<?>) spinner.getAdapter());
        list.setOnItemClickListener((parent, item, position, id) -> {
            target.setText(parent.getItemAtPosition(position).toString());
            popup.dismiss();
        });
        popup.showAsDropDown(spinner);
        return true;
    }
}
