package com.sydalio.android;

import util.Logger;
import util.PluralRules;
import util.UntranslatedMenuOwner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import dialogs.DialogBuilder;
import sdk.ActionCallback;
import sdk.DeviceInfo2;
import sdk.ResultCallback;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SydalioCore {

    public static final String LOCAL_CONVERTED_KEY = "isLocalConverted";
    public static final String ENABLED_KEY = "SydalioIsEnabled";
    public static final String LANGUAGE_KEY = "SydalioLanguage";
    public static final long DEFAULT_TIMEOUT = 10000L;
    public static final long DEFAULT_DELAY = 9L;
    public static boolean debugEnabled = true;
    public static SydalioCore sharedInstance;
    public boolean initialized;
    public String appKey;
    public Context context;
    public Resources resources;
    public MissingTranslationTimer missingTranslationTimer;
    public DraftModeTimer draftModeTimer;
    public List<String> allowedHosts;
    public List<String> groups;
    public List<String> languages;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String baseUrl = "https://sdkapicdn.sydalio.com";
    public String customUrl = null;
    public boolean showIdMode = false;
    public boolean draftMode = false;
    public boolean requested = false;
    public boolean completed = false;
    public final HashMap<String, HashMap<String, String>> translations = new HashMap<String, HashMap<String, String>>();
    public boolean active2 = false;
    public SydalioDatabase config = new SydalioDatabase(null);
    public HandlerThread handlerThread = null;
    public Handler workerHandler = null;
    public boolean checked = false;
    public volatile boolean initialized2 = false;
    public boolean autoMode = true;
    public HashMap<Sydalio.PluralRule, String> pluralNames = null;

    public DialogBuilder setTranslatedButton(DialogBuilder builder, int resId, DialogInterface.OnClickListener listener) {
        try {
            return builder.setButton(getString(resId, null), listener);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void translateMenuFor(Object owner, int menuRes, Menu menu) {
        if (!(owner instanceof UntranslatedMenuOwner)) {
            translateMenu(menuRes, menu);
        }
    }

    public void setShowIdMode(boolean enabled) {
        if (showIdMode == enabled) {
            return;
        }
        Logger.debug("set inShowIdMode: " + enabled);
        showIdMode = enabled;
    }

    public String actionName(int action) {
        return action != 0
                ? action != 1
                ? action != 2
                ? action != 3 ? action != 5 ? action != 6 ? null : "ACTION_POINTER_UP" : "ACTION_POINTER_DOWN" : "ACTION_CANCEL"
                : "ACTION_MOVE" : "ACTION_UP" : "ACTION_DOWN";
    }

    public void onSetContentView(Object target, int layoutResId, Object view) {
        if (target instanceof Context) {
            setContext(target instanceof Activity ? ((Activity) target).getApplicationContext() : (Context) target);
        }
        onContentViewSet(layoutResId, view);
    }

    public String getString(int resId, String fallback) {
        if (resId == 0) {
            Logger.warn("A null key was used: " + fallback);
            return null;
        }
        if (config.loaded && autoMode) {
            return resolveString(resources.getResourceEntryName(resId), fallback, resId);
        }
        return resources.getString(resId);
    }

    public void setToolbarTitleFor(Object toolbar, Object title) {
        if (toolbar instanceof androidx.appcompat.widget.Toolbar) {
            setSupportToolbarTitle((androidx.appcompat.widget.Toolbar) toolbar, title);
        } else if (toolbar instanceof Toolbar) {
            setToolbarTitle((Toolbar) toolbar, title);
        }
    }

    public String getQuantityString(int resId, String fallback, int quantity, Object... args) {
        if (config.loaded && autoMode) {
            String result = translatePlural2(resources.getResourceEntryName(resId), fallback, resId,
                    PluralRules.forQuantity(quantity), args);
            return resources.getResourceEntryName(resId).equals(result)
                    ? resources.getQuantityString(resId, quantity, args) : result;
        }
        return resources.getQuantityString(resId, quantity, args);
    }

    public void setActionBarFor(Object activity, Object toolbar) {
        if (toolbar instanceof androidx.appcompat.widget.Toolbar && activity instanceof AppCompatActivity) {
            onSetSupportActionBar((AppCompatActivity) activity, (androidx.appcompat.widget.Toolbar) toolbar);
        } else if (toolbar instanceof Toolbar && activity instanceof Activity) {
            onSetActionBar((Activity) activity, (Toolbar) toolbar);
        }
    }

    public void setEnabled(boolean enabled) {
        if (autoMode == enabled) {
            Logger.info("Sydalio is already " + (enabled ? "enabled." : "disabled."));
            return;
        }
        saveEnabledState(enabled);
        initialized2 = false;
        autoMode = enabled;
        if (enabled) {
            Logger.setLogLevel(4);
            Logger.info("Sydalio is now enabled.");
            if (!initialized2) {
                Logger.info("Call Sydalio.init(Context c) to initialize Sydalio.");
            }
        } else {
            Logger.info("Sydalio is now disabled.");
            Logger.setLogLevel(7);
        }
    }

    public String getPluralString(int resId, String fallback, Sydalio.PluralRule rule, Object... args) {
        if (resId == 0) {
            Logger.warn("A null key was used: " + fallback);
            return null;
        }
        return translatePlural2(resources.getResourceEntryName(resId), fallback, resId, rule, args);
    }

    public String getFormattedString(int resId, String fallback, Object... args) {
        if (resId == 0) {
            Logger.warn("A null key was used: " + fallback);
            return null;
        }
        if (config.loaded && autoMode) {
            return translateWithArgs(resources.getResourceEntryName(resId), fallback, resId, args);
        }
        return resources.getString(resId, args);
    }

    public void setLocalConverted(boolean converted) {
        SharedPreferences.Editor editor = DeviceInfo2.preferences.edit();
        if (converted) {
            editor.putBoolean("isLocalConverted", converted);
        } else {
            editor.remove("isLocalConverted");
        }
        editor.commit();
    }

    public String getQuantityStringFrom(Object source, int resId, int quantity) {
        String result = "id: " + resId;
        if (source == null) {
            return result;
        }
        if (source instanceof Resources) {
            result = ((Resources) source).getQuantityString(resId, quantity);
        } else {
            try {
                result = (String) source.getClass().getMethod("getQuantityString", int.class, int.class)
                        .invoke(source, resId, quantity);
            } catch (Exception ex) {
                // keeps the id text
            }
        }
        return result;
    }

    public void captureScreenshotForTag(String screenTag, List<String> stringIds, String extra,
            ActionCallback<Boolean> callback) {
        captureScreenshot(screenTag, stringIds, false, extra, callback);
    }

    public String getFormattedQuantityStringFrom(Object source, int resId, int quantity, Object... args) {
        String result = "id: " + resId;
        if (source == null) {
            return result;
        }
        if (source instanceof Resources) {
            result = ((Resources) source).getQuantityString(resId, quantity, args);
        } else {
            try {
                result = (String) source.getClass()
                        .getMethod("getQuantityString", int.class, int.class, Object[].class)
                        .invoke(source, resId, quantity, args);
            } catch (Exception ex) {
                // keeps the id text
            }
        }
        return result;
    }

    public void captureScreenshotWithOption(String screenTag, List<String> stringIds, boolean option,
            ActionCallback<Boolean> callback) {
        captureScreenshot(screenTag, stringIds, option, null, callback);
    }

    public String getStringFrom(Object source, int resId, Object... args) {
        String result = "id: " + resId;
        if (source == null) {
            return result;
        }
        if (source instanceof Context) {
            result = ((Context) source).getString(resId, args);
        } else if (source instanceof Resources) {
            result = ((Resources) source).getString(resId, args);
        } else if (source instanceof Fragment) {
            result = ((Fragment) source).getString(resId, args);
        } else {
            try {
                result = (String) source.getClass().getMethod("getString", int.class, Object[].class)
                        .invoke(source, resId, args);
            } catch (Exception ex) {
                // keeps the id text
            }
        }
        return result;
    }

    public void captureScreenshot(String screenTag, List<String> stringIds, boolean option, String extra,
            ActionCallback<Boolean> callback) {
        Logger.debug("captureScreenshot called with parameters screenTag: %s", screenTag);
        if (!DeviceInfo2.isDebugMode() && !isOffline() && !DeviceInfo2.isRunningUiTests()
                && !DeviceInfo2.isRunningInstrumentation()) {
            Logger.error("captureScreenshot can only be executed in draft mode or debug mode or while running UITests!");
            return;
        }
        captureScreenshotInternal(screenTag, stringIds, option, extra, callback);
    }

    public void restoreLanguage() {
        String stored = DeviceInfo2.preferences.getString("SydalioLanguage", null);
        if (stored != null) {
            String language = DeviceInfo2.normalizeLanguage(stored);
            Locale locale = DeviceInfo2.localeFor(language);
            if (!locale.equals(Locale.getDefault()) && config.hasLanguage(language)) {
                Logger.debug("Sydalio stored language preference found, setting locale to %s from %s.", locale,
                        Locale.getDefault());
                applyLocale(locale);
            }
        }
        DeviceInfo2.refreshLocale();
    }

    public synchronized void syncTranslations(List<String> groups, List<String> languages, ResultCallback callback) {
        String url = this.customUrl;
        if (url != null) {
            final SydalioCore core = this;
            requestTranslations(groups, languages, url, new ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    if (!success) {
                        SydalioCore.requestTranslationsFor(core, groups, languages, SydalioCore.getBaseUrl(core),
                                callback);
                    } else if (callback != null) {
                        callback.onResult(true);
                    }
                }
            });
        } else {
            requestTranslations(groups, languages, this.baseUrl, callback);
        }
    }

    public void setActivityTitle(Object target, Object titleSource) {
        CharSequence title;
        if (titleSource instanceof Integer) {
            title = getString((Integer) titleSource, "");
        } else {
            if (!(titleSource instanceof CharSequence)) {
                Logger.warn("activitySetTitle: id is not int or CharSequence");
                return;
            }
            title = (CharSequence) titleSource;
        }
        Activity activity;
        if (target instanceof AppCompatActivity) {
            activity = (AppCompatActivity) target;
        } else {
            if (!(target instanceof Activity)) {
                return;
            }
            activity = (Activity) target;
        }
        activity.setTitle(title);
    }

    public String translateKey(String key, String default_value) {
        return resolveString(key, default_value, -1);
    }

    public void logDebugState(String method, String line) {
        String message = String.format("Method: %s\nLine: %s\nLocal init complete: %s\nEnabled: %s", method, line,
                initialized2 ? "Yes" : "No", !autoMode ? "No" : "Yes");
        SydalioDatabase database = config;
        if (database != null) {
            database.logState();
        } else {
            message = message + "\n this.database is null";
        }
        Logger.verbose(message);
    }

    public String translatePlural2(String name, String name_var, int resourceId, Sydalio.PluralRule rule,
            Object... args) {

        if (name == null) {
            Logger.warn("A null key was used: " + name_var);
            return null;
        }

        if (this.config.loaded && this.autoMode) {
            // plural keys carry the rule name in brackets, falling back to the plain key
            String key = name + "[" + this.pluralNames.get(rule) + "]";
            if (this.showIdMode) {
                return key;
            } else {
                String string = translateWithArgs(key, name_var, -1, args);
                if (string.equals(key)) {
                    return translateWithArgs(name, name_var, -1, args);
                } else {
                    return string;
                }
            }
        } else {
            return getStringLocal(name, resourceId);
        }
    }

    public String translateWithArgs(String name, String name_var, int resourceId, Object... args) {

        if (name == null) {
            Logger.warn("A null key was used: " + name_var);
            return null;
        }

        if (this.showIdMode) {
            return name;
        } else {

            if (this.config.loaded && this.autoMode) {
                String translation = resolveString(name, name_var, resourceId);
                // a single non-empty map argument replaces named placeholders instead of formatting
                boolean fallback = true;
                try {
                    if (args.length == 1 && args[0] != null) {
                        Map<String, String> placeholderValueDictionary = null;
                        if (args[0] instanceof Map) {
                            placeholderValueDictionary = (Map) args[0];
                            if (placeholderValueDictionary.size() > 0) {
                                translation = replacePlaceholders(translation, placeholderValueDictionary);
                                fallback = false;
                            }
                        }
                    }

                } catch (Exception ex) {
                }
                try {
                    if (fallback && args.length > 0) {
                        translation = String.format(DeviceInfo2.getLocale(resources), translation, args);
                    }
                } catch (Exception fex) {
                    Logger.error("Error 160 - Error formatting string: %s", fex.getLocalizedMessage(), fex);
                }
                return translation;
            } else {
                return getStringLocal(name, resourceId);
            }
        }

    }

    public boolean setDraftMenuVisible(Boolean visible) {
        if (!isOffline()) {
            Logger.warn("The DraftMenu can only be shown in draftMode!");
            return false;
        }
        ViewGroup group = rootView;
        boolean booleanValue = visible;
        if (group != null) {
            if (!booleanValue) {
                hideDraftMenu();
            }
            return true;
        }
        if (booleanValue) {
            showDraftMenu();
        }
        return true;
    }

    public boolean collectEnabled = true;


    public ViewGroup rootView = null;

    public void setDraftLocked(boolean locked) {
        this.collectEnabled = locked;
    }

    public List<TouchListener> listeners = new ArrayList<TouchListener>();

    public interface TouchListener {
        void onTouchEvent(MotionEvent event);

        boolean isDone();
    }

    public class TouchTracker {

        public PointF startPoint;
        public long startTime;
        public long holdDuration = 100L;
        public long lastTapTime = -1L;
        public float lastX;
        public float lastY;
        public boolean isTap = true;
        public boolean moved = false;

        public TouchTracker(PointF point, long time, long holdDuration) {
            this.startPoint = point;
            this.startTime = time;
            this.holdDuration = holdDuration;
            this.lastY = point.y;
            this.lastX = point.x;
        }

        public TouchTracker(PointF point, long time) {
            this.startPoint = point;
            this.startTime = time;
            this.lastY = point.y;
            this.lastX = point.x;
        }

        public void update(float x, float y, long time) {
            if (x == lastX && y == lastY) {
                lastTapTime = time;
            } else {
                lastTapTime = -1L;
            }
            if (lastTapTime > 0 && (time - lastTapTime) > holdDuration) {
                isTap = false;
            }

            lastX = x;
            lastY = y;
        }

    }

    public class SwipeGestureDetector implements TouchListener {
        public long swipeMaxTime;
        public float swipeMinDistance;
        public int requiredFingers;
        public int matchCount = 0;

        public Map<Integer, TouchTracker> pointerTracks = new HashMap<Integer, TouchTracker>();
        public int pointerDownCount = 0;

        public SwipeGestureDetector(int contactCount) {
            this.requiredFingers = contactCount;
            this.swipeMinDistance = 270;
            this.swipeMaxTime = 800;
        }

        private void trackPointer(int pointerId, float x, float y, long time) {
            TouchTracker track = this.pointerTracks.get(pointerId);
            if (track == null) {
                track = new TouchTracker(new PointF(x, y), time);
                this.pointerTracks.put(pointerId, track);
            }
            track.update(x, y, time);

            final float swipeDuration = time - track.startTime;
            final float absDy = Math.abs(y - track.startPoint.y);

            // Trigger events if criteria for a swipe is met
            if (track.isTap && swipeDuration < swipeMaxTime && absDy > swipeMinDistance) {
                Logger.verbose("This is a swipe %s", Math.signum(y - track.startPoint.y));
                track.moved = true;
            }
        }

        @Override
        public boolean isDone() {
            if (!SydalioCore.this.isOffline()) {
                this.matchCount = 0;
                this.pointerDownCount = 0;
                return false;
            }
            Set<Integer> keys = this.pointerTracks.keySet();
            for (Integer pointerId : keys) {
                final TouchTracker t = this.pointerTracks.get(pointerId);
                if (t.moved) {
                    matchCount++;
                }
            }
            boolean eventMatches = this.requiredFingers == this.matchCount;
            this.matchCount = 0;

            if (eventMatches) {
                this.pointerDownCount = 0;
            }
            return eventMatches;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {

            boolean isUp = false;

            if (!SydalioCore.this.isOffline()) {
                Logger.debug("not in draft mode, skipping gesture check");
                return;
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    this.pointerDownCount++;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.pointerDownCount++;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    isUp = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isUp = true;
                    break;
            }

            if (this.pointerDownCount != this.requiredFingers) {
                if (isUp && this.pointerDownCount > 0) {
                    this.pointerDownCount--;
                }
                this.pointerTracks.clear();
                return;
            }

            final int historySize = event.getHistorySize();
            final int pointerCount = event.getPointerCount();
            for (int h = 0; h < historySize; h++) {
                for (int p = 0; p < pointerCount; p++) {
                    int pointerId = event.getPointerId(p);
                    trackPointer(pointerId, event.getHistoricalX(p, h),
                            event.getHistoricalY(p, h), event.getHistoricalEventTime(h));
                }
            }
            for (int p = 0; p < pointerCount; p++) {
                int pointerId = event.getPointerId(p);
                trackPointer(pointerId, event.getX(p),
                        event.getY(p), event.getEventTime());
            }

            // Trigger events if criteria for a single pointer is met
            if (isUp) {
                int removedId = -1;
                // check real id up event occured on if pointerCount != touch-pointer
                int idx = event.getActionIndex();
                if (idx >= event.getPointerCount()) {
                    Set<Integer> keys = this.pointerTracks.keySet();
                    for (Integer pointerId : keys) {
                        int index = event.findPointerIndex(pointerId);
                        if (index < 0) {
                            removedId = pointerId;
                        }
                    }
                } else {
                    removedId = event.getPointerId(idx);
                }
                if (this.pointerDownCount > 0) {
                    this.pointerDownCount--;
                }

                if (!pointerTracks.containsKey(removedId)) {
                    Logger.debug("Error :  touchtracker not found!");
                    return;
                }

                // Else just delete the track
                TouchTracker track = pointerTracks.get(removedId);
                final float swipeDuration = event.getEventTime() - track.startTime;
                final float absDy = Math.abs(event.getY() - track.startPoint.y);

                Logger.debug("  pointer %d: (%f,%f), continuous %s, ismatch %s, swipeTime %s, swipeDist %s",
                        removedId, event.getX(), event.getY(), track.isTap, track.moved, swipeDuration, absDy);
                pointerTracks.remove(Integer.valueOf(removedId));
            }
        }
    }

    public class MissingTranslationTimer extends CountDownTimer {

        public SydalioCore instance;

        public MissingTranslationTimer(long millisInFuture, SydalioCore instance) {
            super(millisInFuture, 1000);
            this.instance = instance;
        }

        @Override
        public void onFinish() {

            boolean haskeys = false;
            synchronized (getMissingTranslations(instance)) {
                haskeys = getMissingTranslations(instance).size() > 0;
            }

            if (haskeys) {
                Logger.verbose("Send missing Translations.");
                instance.syncTranslations(null, null, new ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            synchronized (getMissingTranslations(instance)) {
                                Logger.info("Updated missing Translations.");
                                getMissingTranslations(instance).clear();
                            }
                        }
                    }
                });
            }

            setBusy(instance, false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

    }

    public class DraftModeTimer extends CountDownTimer {
        public WeakReference<Activity> activityRef;
        public SydalioCore core;
        public boolean running;

        public DraftModeTimer(long duration, SydalioCore core) {
            super(duration, duration);
            this.core = core;
            running = false;
        }

        public static void checkPin(DraftModeTimer timer, String pin, Dialog dialog) {
            timer.verifyPin(pin, dialog);
        }

        private void verifyPin(String pin, Dialog dialog) {
            if (pin.equalsIgnoreCase(SydalioCore.getDatabase(core).appId.substring(0, 4))) {
                SydalioCore current = core;
                SydalioCore.setDraftModeFor(current, !current.isOffline());
                SydalioCore.onDraftModeToggled(core);
                dialog.dismiss();
                SydalioCore.getDraftModeTimer(core).stop();
                DeviceInfo2.onDraftModeChanged();
            } else {
                ((EditText) dialog.findViewById(R.id.sydalio_password)).clearAnimation();
                TextView pinText = (TextView) dialog.findViewById(R.id.sydalio_pin_text);
                pinText.setText(SydalioCore.getContext(SydalioCore.this).getString(R.string.ID_SYDALIO_WRONG_PIN));
                // blink the hint once
                Animation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setDuration(200L);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(1);
                animation.setRepeatMode(2);
                pinText.startAnimation(animation);
            }
        }

        public void stop() {
            running = false;
            cancel();
        }

        public void startFor(Activity activity) {
            running = true;
            activityRef = new WeakReference<>(activity);
            super.cancel();
            super.start();
        }

        @Override
        public void onFinish() {
            if (this.activityRef.get() == null) {
                return;
            }
            Activity activity = this.activityRef.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(R.layout.sydalio_login);
                    ((TextView) dialog.findViewById(R.id.sydalio_pin_title))
                            .setText(SydalioCore.this.isOffline() ? "Disable Draft Mode" : "Enable Draft Mode");
                    ((Button) dialog.findViewById(R.id.sydalio_button_ok))
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String pin = ((EditText) dialog.findViewById(R.id.sydalio_password)).getText().toString();
                            DraftModeTimer.checkPin(DraftModeTimer.this, pin, dialog);
                        }
                    });
                    ((Button) dialog.findViewById(R.id.sydalio_button_abort))
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    SydalioCore.prepareLoginDialog(SydalioCore.this);
                    dialog.show();
                    dialog.getWindow().setSoftInputMode(5);
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    public class TextInfo {
        public int x;
        public int y;
        public int width;
        public int height;
        public String key;
        public String value;

        public TextInfo(String key) {
            x = -1;
            y = -1;
            width = -1;
            height = -1;
            this.key = key;
            value = null;
        }

        public TextInfo(String key, String value) {
            x = -1;
            y = -1;
            width = -1;
            height = -1;
            this.key = key;
            this.value = value;
        }

        public TextInfo(String key, String value, int x, int y, int width, int height) {
            this.key = key;
            this.value = value;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return TextInfo.class.getSimpleName() + System.getProperty("line.separator") + "key : " + key
                    + System.getProperty("line.separator") + "value : " + value + System.getProperty("line.separator")
                    + "x : " + x + System.getProperty("line.separator") + "y : " + y
                    + System.getProperty("line.separator") + "width : " + width + System.getProperty("line.separator")
                    + "height : " + height;
        }
    }

}
