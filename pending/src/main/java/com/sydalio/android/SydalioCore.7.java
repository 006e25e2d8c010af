/*
 * Holds the runtime state of a string-localization SDK: status flags, a config database and the
 * current language. It builds a floating draft-mode overlay that lets a user pick or type a screen
 * tag and capture the screen. Captures collect string positions from views, explicit keys and a
 * JSON payload, then upload them with the screenshot. Lookups resolve a key through the config
 * database with a fixed fallback order. The rootView field shows whether the overlay exists and
 * guards every path that builds it. The showIdMode field changes both the lookup result and which
 * captured positions are kept, and the static networkHelper, when set, takes over screen-tag
 * confirmation.
 */
package com.sydalio.android;

import common.DialogPreferences;
import common.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import util.ActionCallback;
import util.Config;
import util.DeviceInfo2;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SydalioCore {


    /**
     * Static, so it is shared by every instance; when non-null, the overlay's confirm button hands
     * the chosen tag to it instead of uploading a screenshot directly.
     */
    public static Config networkHelper;


    public boolean initialized;
    public String baseUrl = "https://sdkapicdn.vendor.example";
    public Context context;
    public String currentLanguage = null;

    /**
     * When true, getTranslatedString with logInDebug set returns the key itself instead of a
     * translation, and captured JSON positions without a qualifying key are dropped.
     */
    public boolean showIdMode = false;

    public boolean active = false;

    public boolean autoOcr = false;

    /**
     * Until its ready flag is set, every lookup in getTranslatedString is answered by
     * getStringLocal instead of this database.
     */
    public SydalioDatabase config = new SydalioDatabase(null);

    public boolean debugLogging = false;
    public boolean overwritePositions = false;
    /**
     * Declared volatile so a write from one thread is seen by reads on other threads without extra
     * locking.
     */
    public volatile boolean initialized2 = false;
    /**
     * Selects the offline lookup rule: when true, pending and draft values are also considered,
     * not just translated and original.
     */
    public boolean cacheEnabled = false;

    /**
     * Non-null once the overlay layout has been inflated; showDraftOverlay and handleOverlayToggle
     * use it as the only test of whether the overlay exists.
     */
    public ViewGroup rootView = null;

    public List<TouchListener> listeners = new ArrayList<>();

    /**
     * Builds the overlay at most once, and only when isOffline() is true and overlay permission is
     * granted; every refusal logs and returns. When permission is missing it opens the system
     * permission screen from the current activity, if there is one, and the caller must invoke
     * this again after the user grants it.
     */
    private void showDraftOverlay() {

        if (rootView != null) {
            Logger.info("Overlay is already active! Can't add!");
            return;
        }

        if (!isOffline()) {
            Logger.info("Overlay will only be added in draftmode!");
            return;
        }

        if (!Settings.canDrawOverlays(this.context)) {//ask the user to grant permission
            Logger.error("Could not create draft menu overlay. You need to manually activate the settings permission: 'ACTION_MANAGE_OVERLAY_PERMISSION'.");
            final Activity currentActivity = DeviceInfo2.getCurrentActivity();
            if (currentActivity != null)
                currentActivity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
            return;
        }

        // The application context is used for inflation and the window manager so the overlay is
        // not tied to any single activity.
        final Context final_context = context.getApplicationContext();

        if (final_context == null) {
            Logger.error("Could not retrieve appropriate context. Not showing draftmenu!");
            return;
        }

        final LayoutInflater inflater = (LayoutInflater) final_context.getSystemService
                (final_context.LAYOUT_INFLATER_SERVICE);
        // rootView is assigned here, before the window is added, so even if addView below fails,
        // the guard at the top treats the overlay as already active on later calls.
        rootView = (ViewGroup) inflater.inflate(R.layout.sydalio_overlay, null);

        final WindowManager wm = (WindowManager) final_context.getSystemService(final_context.WINDOW_SERVICE);

        // Below Android O the window type comes from getDialogRequestCode(); from O on,
        // TYPE_APPLICATION_OVERLAY is required. FLAG_NOT_TOUCH_MODAL lets touches outside the
        // overlay reach the app beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? getDialogRequestCode() : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        final EditText screenName = rootView.findViewById(R.id.sydalio_screen_name_edit_text);
        screenName.setText("");

        boolean useSpinnerClick = true;
        final Spinner tagSpinner = rootView.findViewById(R.id.sydalio_spinner_screentag_select);

        // Only on SDK 30, and only when DeviceInfo2 reports the touch workaround is needed, the
        // spinner's normal click is replaced by a SpinnerTouchListener backed by a separate
        // ListView.
        if (Build.VERSION.SDK_INT == 30) {
            if (DeviceInfo2.needsTouchWorkaround()) {
                useSpinnerClick = false;
            }
        }

        if (!useSpinnerClick) {
            ListView spinnerList = new ListView(rootView.getContext());
            spinnerList.setBackgroundColor(final_context.getResources().getColor(R.color.sydalio_blue,
                    final_context.getTheme())
            );
            final SpinnerTouchListener touchListener = new SpinnerTouchListener(this, tagSpinner, spinnerList, screenName);
            tagSpinner.setOnTouchListener(touchListener);
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<>(final_context, R.layout.sydalio_spinner_item);
        adapter.setDropDownViewResource(R.layout.sydalio_spinner_dropdown_item);
        tagSpinner.setAdapter(adapter);
        // The spinner stays hidden until the select-screen-name button reveals it.
        tagSpinner.setVisibility(View.GONE);

        // Choosing an item copies it into the edit text, which the confirm button prefers over the
        // spinner selection.
        tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final String selection = parent.getItemAtPosition(position).toString();
                screenName.setText(selection);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final View draftMenu = rootView.findViewById(R.id.sydalio_draft_capture_screen_menu);
        draftMenu.setVisibility(View.GONE);

        final Button open_draft_menu = rootView.findViewById(R.id.sydalio_button_open_capture_screen_menu);

        open_draft_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                draftMenu.setVisibility(View.VISIBLE);
            }
        });

        final Button cancel_button = rootView.findViewById(R.id.sydalio_button_cancel_capture);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                draftMenu.setVisibility(View.GONE);
            }
        });

        final Button select_screen_name = rootView.findViewById(R.id.sydalio_button_select_screen_name);

        // Copied into a final local so the anonymous click listener below can capture it.
        final boolean spinnerClickEnabled = useSpinnerClick;
        select_screen_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button hides itself and shows the spinner, then opens it with performClick
                // or, under the workaround, with a synthesized ACTION_UP at (0,0) whose event time
                // is 100 ms after its down time.
                select_screen_name.setVisibility(View.GONE);
                tagSpinner.setVisibility(View.VISIBLE);
                if (spinnerClickEnabled) {
                    tagSpinner.performClick();
                } else {
                    long downTime = SystemClock.uptimeMillis();
                    long eventTime = SystemClock.uptimeMillis() + 100;
                    float x = 0.0f;
                    float y = 0.0f;
                    int metaState = 0;
                    MotionEvent motionEvent = MotionEvent.obtain(
                            downTime,
                            eventTime,
                            MotionEvent.ACTION_UP,
                            x,
                            y,
                            metaState
                    );

                    tagSpinner.dispatchTouchEvent(motionEvent);
                }
            }
        });

        final Button confirm_button = rootView.findViewById(R.id.sydalio_button_confirm_capture);

        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Spinner tagSelect = rootView.findViewById(R.id.sydalio_spinner_screentag_select);

                // Typed text wins. If the field is empty the selected spinner item is used, so
                // screenTag can be null when nothing was typed and nothing was selected.
                String selectedText = null;
                String screenTag;
                if (tagSelect.getSelectedItem() != null) {
                    selectedText = (String) tagSelect.getSelectedItem();
                }

                String edited = screenName.getText().toString();

                if (!edited.equals("")) {
                    screenTag = edited;
                } else screenTag = selectedText;


                // With a networkHelper the tag is only handed over; otherwise a screenshot is
                // uploaded and its outcome is logged and shown as a toast.
                if (networkHelper != null) {
                    networkHelper.onScreenTagConfirmed(screenTag);
                } else {
                    uploadScreenshot(screenTag, null, DeviceInfo2.shouldUploadImage(), new ActionCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean object) {
                            String msg;
                            if (object) {
                                msg = "Successfully uploaded screenshot for tag: " + screenTag + "!";
                            } else {
                                msg = "Failed to upload screenshot!";
                            }

                            Logger.info(msg);
                            final String finalMsg = msg;
                            // The toast is posted through runDelayed with no delay instead of
                            // being shown directly from the upload callback.
                            SydalioCore.runDelayed(SydalioCore.this, new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SydalioCore.getContext(SydalioCore.this).getApplicationContext(), finalMsg, Toast.LENGTH_SHORT).show();
                                }
                            }, 0L);
                        }
                    });
                }
            }
        });

        final Button close_button = rootView.findViewById(R.id.sydalio_button_exit);

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SydalioCore.flushPendingUpdates(SydalioCore.this);
            }
        });

        final Button create_issue_button = rootView.findViewById(R.id.sydalio_button_create_issue);

        create_issue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SydalioCore.reloadLocalStrings(SydalioCore.this);
            }
        });

        // Fills the spinner asynchronously. A null list, or an overlay that has already been
        // removed, ends the callback early; otherwise the adapter is cleared and refilled with the
        // list in order.
        loadScreenTags(new ActionCallback<List<String>>() {
            @Override
            public void onResult(final List<String> list) {
                Logger.info("loadScreentags result %s, size %s", list, list != null ? list.size() : null);
                if (list == null) {
                    Logger.info("Screen Tag List returned null!");
                    return;
                }
                if (rootView == null) {
                    Logger.info("Overlay not found!");
                    return;
                }
                SydalioCore.runDelayed(SydalioCore.this, new Runnable() {
                    @Override
                    public void run() {
                        final Spinner t = rootView.findViewById(R.id.sydalio_spinner_screentag_select);
                        final ArrayAdapter<String> adapter = (ArrayAdapter<String>) t.getAdapter();
                        adapter.clear();
                        for (final String str : list) {
                            adapter.add(str);
                        }
                    }
                }, 0L);
            }
        });

        // A null window manager is turned into an exception so that both failure paths log the
        // same permission hint.
        try {
            if (wm == null) {
                throw new Exception();
            }
            wm.addView(rootView, lp);
        } catch (final Exception e) {
            Logger.info("Error adding overlay : %s", e);
            Logger.error("Could not create draft menu overlay. You might need to add the permission: 'android.permission.SYSTEM_ALERT_WINDOW' to your manifest.");
        }

    }

    /**
     * Returns false after removing an existing overlay and true when it attempted to show one;
     * true does not guarantee the overlay was added, since showDraftOverlay can refuse silently.
     */
    private boolean handleOverlayToggle() {
        if (rootView != null) {
            removeStatusOverlay();
            return false;
        } else {
            showDraftOverlay();
            return true;
        }
    }

    /**
     * Defers showNotInitializedErrorFor, with argument 1 and the given context, through
     * postDelayedOnMain with no delay.
     */
    private void postShowOverlay(final Context ctx) {
        postDelayedOnMain(new Runnable() {
            @Override public void run() {
                SydalioCore.showNotInitializedErrorFor(SydalioCore.this, ctx, 1);
            }
        }, 0L);
    }

    /**
     * Always passes logInDebug as true, so in showIdMode this returns the key unchanged.
     */
    private String translate(final String key, final int languageIndex, final String value) {
        return getTranslatedString(key, languageIndex, value, true);
    }

    /**
     * A null or empty screenTag logs an error and returns without invoking the callback; any
     * exception is likewise only logged. Positions are gathered in a fixed order (views, then
     * explicit keys, then JSON entries) before uploadScreen is called.
     */
    private void captureScreenshotOfViews(final List<View> rootViews, final String screenTag, final List<String> keys, final boolean uploadImage, final String jsonPositions, final ActionCallback<Boolean> callback) {
        Logger.info("captureScreenshotOfView called with parameters screenTag: %s", screenTag);

        if (screenTag == null || screenTag.isEmpty()) {
            Logger.error("No Label supplied! Supply a screen label to upload a screenshot.");
            return;
        }

        try {

            final ArrayList<TranslatedViewInfo> stringPositions = new ArrayList<>();

            for (final View rootView : rootViews) {
                final List<TranslatedViewInfo> newStringPositions = collectStrings(rootView);
                stringPositions.addAll(newStringPositions);
            }

            Logger.info("number of stringPositions found %s", stringPositions.size());

            //add keys if available
            if (keys != null) {
                for (final String key : keys) {
                    // An explicit key is added only when it is non-empty and isExcludedHost
                    // accepts it, paired with its value from translateKey.
                    if (key != null && !key.isEmpty() && isExcludedHost(key)) {
                        stringPositions.add(new TranslatedViewInfo(key, translateKey(key, null)));
                    }
                }
            }

            //add positions passed as JSON if available
            if (jsonPositions != null) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(jsonPositions);
                    JSONArray strings = jsonObj.getJSONArray("ALStringPositions");

                    for (int i = 0; i < strings.length(); i++) {
                        JSONObject stringObject = strings.getJSONObject(i);

                        // The key is optional: a missing key, an empty key, or one isExcludedHost
                        // rejects becomes null. The entry still counts, but value, x, y, width and
                        // height are required, and a missing one aborts the rest of the array
                        // while keeping entries already added.
                        String key = null;
                        try {
                            key = stringObject.getString("key");
                            if (key.isEmpty() || !isExcludedHost(key))
                                key = null;
                        } catch (final JSONException e) {
                            key = null;
                        }
                        final String value = stringObject.getString("value");
                        final int x = stringObject.getInt("x");
                        final int y = stringObject.getInt("y");
                        final int width = stringObject.getInt("width");
                        final int height = stringObject.getInt("height");

                        // With showIdMode off every entry is kept; with it on, only entries with a
                        // surviving key are kept. For example,
                        // {"value":"Hi","x":0,"y":0,"width":10,"height":5} without a key is kept
                        // only when showIdMode is false.
                        boolean addString = !showIdMode;

                        if (key != null && showIdMode && isExcludedHost(key)) {
                            addString = true;
                        }

                        if (addString) {
                            stringPositions.add(new TranslatedViewInfo(key, value, x, y, width, height));
                        }
                    }
                } catch (JSONException e) {
                    Logger.error("Error Parsing string positions: %s - Error: %s", jsonPositions, e.toString());
                }
            }

            // Both branches call the same capture, so networkHelper makes no difference at this
            // step.
            ScreenCapture screenCapture;
            if (networkHelper != null) {
                screenCapture = DeviceInfo2.captureScreen(rootViews);
            } else {
                screenCapture = DeviceInfo2.captureScreen(rootViews);
            }

            uploadScreen(screenTag, stringPositions, screenCapture, uploadImage, callback);
        } catch (final Exception e) {
            Logger.info("Exception while capturing screenshot : %s", e);
        }
    }

    /**
     * Sets the switch on and off labels through reflection, translating each with translateKey; a
     * null label is skipped. A pref class without these setters throws NoSuchMethodException to
     * the caller.
     */
    private void applySwitchTexts(final Object pref, final DialogPreferences dp)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (dp.getSwitchTextOn() != null)
            pref.getClass().getMethod("setSwitchTextOn", CharSequence.class)
                    .invoke(pref, translateKey(dp.getSwitchTextOn(), null));
        if (dp.getSwitchTextOff() != null)
            pref.getClass().getMethod("setSwitchTextOff", CharSequence.class)
                    .invoke(pref, translateKey(dp.getSwitchTextOff(), null));
    }

    /**
     * Resolution order: showIdMode with logInDebug returns the key; an unready config uses local
     * strings; offline mode reads the entry's fields; otherwise lookupStored answers. Offline, a
     * key with no entry yields null.
     */
    private String getTranslatedString(String key, int languageIndex, final String defaultTranslation, boolean logInDebug) {

        // Debug tracing for this one key only, at entry and again before returning.
        if (key.equals("mealSwap.error.chatText"))
            logDebugState("getStringWithLanguage", "1079");

        if (logInDebug && showIdMode)
            return key;

        if (!config.ready) {
            return getStringLocal(key, languageIndex);
        }

        String translation = null;

        if (isOffline()) {
            final SydalioDatabase.StringEntry entry = config.findEntry(key, defaultTranslation);
            if (entry != null) {
                // Empty strings are skipped like nulls. For example, pending "", translated
                // "Hallo", draft "Hi" resolves to "Hallo"; with every field empty the original is
                // returned.
                if (cacheEnabled) {

                    //get the best value
                    if (entry.pending != null && entry.pending.length() > 0) {
                        translation = entry.pending;
                    } else if (entry.translated != null && entry.translated.length() > 0) {
                        translation = entry.translated;
                    } else if (entry.draft != null && entry.draft.length() > 0) {
                        translation = entry.draft;
                    } else {
                        translation = entry.original;
                    }
                } else {
                    //get the translated value, fallback is the original
                    if (entry.translated != null && entry.translated.length() > 0) {
                        translation = entry.translated;
                    } else {
                        translation = entry.original;
                    }
                }
            }
        } else {
            translation = config.lookupStored(key, defaultTranslation);
        }

        if (key.equals("mealSwap.error.chatText"))
            Logger.debug("SdkDebug getStringWithLanguage returning: " + translation);

        return translation;
    }

    // Follows a touch from its start point to tell a tap from a hold.
    public class TouchTracker {

        /**
         * Last reported position, compared with each new update to detect whether the touch has
         * moved.
         */
        public float lastX, lastY;

        public long holdDuration;
        public PointF startPoint;
        public long startTime;
        /**
         * Set to -1 whenever an update arrives at a new position; otherwise it holds the time of
         * the latest update at an unchanged position.
         */
        public long lastTapTime = -1;
        /**
         * Starts true and is only ever cleared, never set back, by update.
         */
        public boolean isTap = true;
        public boolean moved = false;

        public TouchTracker(PointF start, long startTime, long holdDuration) {
            this.startPoint = start;
            this.startTime = startTime;
            this.holdDuration = holdDuration;
            lastX = start.x;
            lastY = start.y;
        }

        /**
         * Same as the three-argument constructor with a default holdDuration of 100 ms.
         */
        public TouchTracker(PointF start, long startTime) {
            this.startPoint = start;
            this.startTime = startTime;
            this.holdDuration = 100;
            lastX = start.x;
            lastY = start.y;
        }

        /**
         * Stamps lastTapTime with now when the position is unchanged and resets it to -1 on
         * movement; isTap is cleared only when the stamped time trails now by more than
         * holdDuration.
         */
        public void update(float nx, float ny, long now) {
            if (nx == lastX && ny == lastY) {
                lastTapTime = now;
            } else {
                lastTapTime = -1;
            }
            if (lastTapTime > 0 && now - lastTapTime > holdDuration) {
                isTap = false;
            }
            // The position is stored only after the comparison, so the next update is measured
            // against this one.
            lastX = nx;
            lastY = ny;
        }
    }
}
