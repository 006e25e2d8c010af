/*
 * Runs one timer whose finish either opens the draft-mode PIN dialog or translates an activity's
 * views again. Both start methods go through begin, which records the mode, holds the activity
 * only weakly and restarts the timer; cancelCountdown stops it. The public counting flag is true
 * from a start until the timer finishes or is cancelled. At the end onFinish either uses the
 * core's draft-mode timer, creating it on first use, or walks the window's view tree through
 * translate.
 */
package com.sydalio.android;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A one-shot countdown bound to an activity. Started by the draft gesture (startCountdown) it opens
 * the draft-mode PIN dialog when the gesture is held to the end; started by translateActivity
 * (startWithActivity) it translates again every text of the activity that carries a string key.
 */
public class ActivityCountdown extends CountDownTimer {
    public final SydalioCore core;
    public boolean counting = false;
    private boolean gesture;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public ActivityCountdown(long millis, SydalioCore core) {
        // The tick interval equals the whole duration, so onTick, which does nothing anyway, fires
        // rarely; Math.max keeps the interval at least 1 when millis is 0.
        super(millis, Math.max(millis, 1));
        this.core = core;
    }

    public void startCountdown(Activity activity) {
        begin(activity, true);
    }

    public void startWithActivity(Activity activity) {
        begin(activity, false);
    }

    private void begin(Activity activity, boolean gesture) {
        this.gesture = gesture;
        activityRef = new WeakReference<>(activity);
        counting = true;
        // Cancelling first means a second start begins a fresh full countdown and leaves no
        // earlier one pending.
        cancel();
        start();
    }

    public void cancelCountdown() {
        counting = false;
        cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        counting = false;
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (gesture) {
            if (core.draftModeTimer == null) {
                core.draftModeTimer = core.new DraftModeTimer(1L, core);
            }
            core.draftModeTimer.startFor(activity);
        } else if (activity.getWindow() != null) {
            translate(core, activity.getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth first, and only a TextView tagged with a String key gets new text;
     * its current text is passed as the fallback.
     */
    static void translate(SydalioCore core, View view) {
        Object key = view.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY);
        if (view instanceof TextView && key instanceof String) {
            TextView text = (TextView) view;
            text.setText(core.translateKey((String) key, text.getText().toString()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                translate(core, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
