/*
 * Holds the shared state of a localization core: a main-thread handler, a worker thread started on
 * first use, the application context, and the two overlay windows it may show. loadScreenTags
 * sends a signed GET on its own executor thread and always passes the parsed tag list, or null, to
 * its callback. The issue and status overlays are added to and removed from the WindowManager. A
 * non-null view field means that overlay is shown. Dialog texts are translated and pushed into
 * preference objects through reflection, and on/off flags are read from Utils.preferences.
 */
package com.sydalio.android;

import common.DialogPreferences;
import common.Logger;
import util.ActionCallback;
import util.Utils;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SydalioCore class handles all the necessary API calls behind the scenes.
 */
@SuppressWarnings("unused")
public class SydalioCore {

    public static final long DEFAULT_DELAY = 9L;

    /**
     * Bound to the main looper, so anything posted through postDelayedOnMain runs on the UI thread
     * whichever thread posts it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MissingTranslationTimer timer;

    public String baseUrl = "https://sdk-api.example";

    public boolean draftMode = false;
    public boolean active = false;
    public boolean autoOcr = false;
    public boolean active2 = false;

    public SydalioDatabase config = new SydalioDatabase(null);

    /**
     * Assigned only once by setContext, and it never holds a non-Application context; both
     * overlays use it to reach the WindowManager.
     */
    public Context context;
    public Resources resources;

    /**
     * handlerThread and workerHandler are created together by runOnBackgroundThread, and if either
     * is null both are created again.
     */
    public HandlerThread handlerThread = null;
    public Handler workerHandler = null;

    public boolean flagged = false;

    /**
     * Declared volatile, so a write on one thread is seen by reads on the main, worker or executor
     * threads.
     */
    public volatile boolean initialized2 = false;

    /**
     * The status overlay's view while it is attached; removeStatusOverlay resets it to null.
     */
    public ViewGroup rootView = null;

    /**
     * The issue overlay's view. While it is non-null, showIssueOverlay will not add a second
     * overlay.
     */
    public ViewGroup contentView = null;

    /**
     * Fetches the app's screen tags off the calling thread and hands the result to callback, which
     * runs on the executor thread and not on the UI thread.
     */
    private void loadScreenTags(final ActionCallback<List<String>> callback) {
        Logger.info("loadScreenTags called");
        // Each call makes a new single-thread executor, so every request runs on its own
        // background thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(SydalioCore.this == null) {
                    Logger.warn("Loading screen tags aborted.");
                    return;
                }

                List<String> screenTags = null;
                HttpURLConnection client = null;
                final String endpoint_url = getHost2(SydalioCore.this) + "/v3/mobile-apps/sdk/" + getDatabase(SydalioCore.this).appId + "/screenTag";
                JSONObject postData = new JSONObject();
                // Seconds since the epoch, with the milliseconds truncated by integer division;
                // for example, 5999 ms becomes "5".
                final String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
                // postData is never filled, so the params value is the text of an empty JSON
                // object.
                final String urlParameters = postData.toString();
                Logger.info("paramstring : %s", urlParameters);
                // The signature covers the timestamp, then the params string, then the timestamp
                // again, keyed with the app's apiSecret. Both the signature and the timestamp go
                // in request headers.
                final String hmac = Utils.hmac(timestamp + urlParameters + timestamp, getDatabase(SydalioCore.this).apiSecret);
                try {
                    // The params are URL-encoded into the query string because the request is a
                    // GET.
                    client = (HttpURLConnection) new URL(endpoint_url + "?params=" + URLEncoder.encode(urlParameters, "UTF-8")).openConnection();
                    client.setRequestMethod("GET");
                    client.setRequestProperty("Content-Type", "application/json");
                    client.setRequestProperty("timestamp", timestamp);
                    client.setRequestProperty("hmac", hmac);

                    BufferedReader rd = null;

                    // getResponseCode sends the request; any status other than 200 takes the error
                    // branch.
                    int status = client.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        Logger.info("parsing screenTags...");
                        rd = new BufferedReader(new InputStreamReader(client.getInputStream()));

                        String line = null;
                        final StringBuilder result = new StringBuilder();
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                            // A newline is kept between lines; JSON parsing ignores this
                            // whitespace.
                            result.append('\n');
                        }
                        Logger.info("response %s", result.toString());
                        // The body must be a JSON array. If parsing fails, the exception is caught
                        // below and screenTags stays null.
                        final JSONArray jsonArray = new JSONArray(result.toString());
                        screenTags = new ArrayList<>();
                        for(int i= 0;i<jsonArray.length();i++){
                            Logger.info("screenTag %s", jsonArray.getString(i));
                            screenTags.add(jsonArray.getString(i));
                        }
                    } else {
                        String line = null;
                        final StringBuilder result = new StringBuilder();
                        // error responses carry their body in the error stream
                        InputStream errorStream = client.getErrorStream();
                        // When the error stream is null, the code falls back to the normal input
                        // stream, so an error body is still read when one exists.
                        rd = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : client.getInputStream()));
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }

                        String errorMessage;
                        JSONObject errorObject;
                        String res = result.toString();
                        client.disconnect();
                        try {
                            // A body that is not a JSON object, such as HTML or empty text, leaves
                            // errorObject null, and the raw body is logged instead.
                            errorObject = new JSONObject(res);
                        } catch (Exception e) {

                            Logger.error("Error 166 - Exception while parsing response. (%s)", e.getLocalizedMessage(), e);
                            errorObject = null;
                        }

                        if (errorObject == null) {
                            Logger.error("Error 167 - Failed to parse json response. (%s)", res);
                        } else {
                            try {
                                errorMessage = errorObject.getString("message");
                            } catch (JSONException e) {
                                Logger.info("Error doesn't contain a message. (%s)", res);
                                errorMessage = null;
                            }

                            // The server message, or a placeholder, is logged together with the
                            // HTTP status.
                            Logger.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", errorMessage != null ? errorMessage : "No message found", status);
                        }
                    }
                    client.disconnect();
                } catch (MalformedURLException e) {
                    Logger.error("Error 169 - MalformedURLException %s", e, e);
                } catch (IOException e) {
                    Logger.error("Error 170 - IOException %s", e, e);
                } catch (Exception e) {
                    Logger.error("Error 171 - Exception %s", e, e);
                } finally {
                    // Runs on every path, so a non-null callback is called exactly once. It gets
                    // null after an error or a non-200 status, and an empty list for an empty
                    // array.
                    if (callback != null) {
                        callback.onResult(screenTags);
                    }
                }
            }
        });
    }

    /**
     * Follows one touch gesture: where and when it started, its last position, and whether it
     * still counts as a tap.
     */
    public class TouchTracker {

        public PointF startPoint;
        public long startTime;
        /**
         * The value -1 means the latest update was not at the same spot as the one before.
         */
        public long lastTapTime = -1;
        public boolean isTap = true;
        public boolean moved = false;
        public float lastX, lastY;
        public long holdDuration;

        /**
         * Uses a default hold duration of 100.
         */
        public TouchTracker(PointF startPoint, long startTime) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.holdDuration = 100;
            // The last position starts at the start point, so a first update at that spot counts
            // as no movement.
            this.lastX = startPoint.x;
            this.lastY = startPoint.y;
        }

        public TouchTracker(PointF startPoint, long startTime, long holdDuration) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.holdDuration = holdDuration;
            this.lastX = startPoint.x;
            this.lastY = startPoint.y;
        }

        public void update(float x, float y, long time) {
            // Any change in either coordinate clears lastTapTime. An unchanged position records
            // the time of this update.
            if (x != lastX || y != lastY)
                lastTapTime = -1;
            else
                lastTapTime = time;

            if (lastTapTime > 0 && time - lastTapTime > holdDuration) {
                isTap = false;
            }
            // Saved so the next update can be compared with this one.
            lastX = x;
            lastY = y;
        }

    }

    /**
     * Detaches the issue overlay. contentView is cleared even when removal fails, so a later
     * showIssueOverlay can add a new one.
     */
    private void removeIssueOverlay() {
        if (contentView == null) {
            Logger.info("Overlay is not active! Can't remove!");
        } else {
            try {
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (manager == null) {
                    // A missing WindowManager is turned into an exception so that the same catch
                    // logs it.
                    throw new Exception();
                } else {
                    manager.removeView(contentView);
                }
            } catch (Exception e) {
                Logger.info("Error removing overlay : %s", e);
            }

            contentView = null;
            Logger.info("Removed Overlay!");
        }
    }

    /**
     * Inflates the issue-creation form and adds it as a system overlay window across the top of
     * the screen.
     */
    private void showIssueOverlay() {
        if (contentView != null) {
            Logger.info("Create Issue Overlay is already active! Can't add!");
        } else {
            int layoutParamsType;
            // On API 26 and later, overlay windows must use TYPE_APPLICATION_OVERLAY. Older
            // versions use the value returned by getDialogRequestCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParamsType = getDialogRequestCode();
            }

            Context context2 = this.context.getApplicationContext();
            LayoutInflater layoutInflater = (LayoutInflater) context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = (ViewGroup) layoutInflater.inflate(R.layout.sydalio_issue_creation_overlay, null);
            WindowManager manager = (WindowManager) context2.getSystemService(Context.WINDOW_SERVICE);
            // The window is full width with wrapped height, blurs what is behind it, and uses a
            // translucent pixel format.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, layoutParamsType, WindowManager.LayoutParams.FLAG_BLUR_BEHIND, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            // The fields are held as finals so the confirm listener reads whatever text the user
            // has typed at the moment of the click.
            final EditText title = ( contentView.findViewById(R.id.sydalio_edit_text_title));
            final EditText description = ( contentView.findViewById(R.id.sydalio_edit_text_description));

            ( contentView.findViewById(R.id.sydalio_button_cancel_issue)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel stores nothing; it only calls refreshViews.
                    refreshViews(SydalioCore.this);
                }
            });

            ( contentView.findViewById(R.id.sydalio_button_confirm_issue)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String titleStr = title.getText().toString();
                    String descriptionStr = description.getText().toString();
                    // The title and description are stored before refreshViews runs.
                    storeValueFor(SydalioCore.this, titleStr, descriptionStr);
                    refreshViews(SydalioCore.this);
                }
            });

            // contentView was already assigned before this point, so if addView fails, later calls
            // still report the overlay as active until removeIssueOverlay runs.
            try {
                if (manager == null) {
                    throw new Exception();
                } else {
                    manager.addView(contentView, params);
                }
            } catch (Exception e) {
                Logger.info("Error adding issue overlay : %s", e);
            }
        }
    }

    /**
     * Gives static callers access to the instance's initRunnable.
     */
    public static Runnable getRunnable(SydalioCore sydalioCore) {
        return sydalioCore.initRunnable;
    }

    /**
     * Sets context and resources only the first time; later calls leave them unchanged. A null
     * argument is only logged.
     */
    private void setContext(final Context context) {
        if (context == null) {
            Logger.info("The given context was null.");
        } else {
            if (this.context == null) {
                // An Activity or other non-Application context is swapped for its application
                // context, so the field never holds a short-lived context.
                this.context = !(context instanceof Application) ? context.getApplicationContext() : context;
                Logger.info("Context set.");
            }

            if (this.resources == null) {
                this.resources = this.context.getResources();
                Logger.info("Resources set.");
            }
        }
    }

    /**
     * Sets the entries through the public setEntries(CharSequence[]) found by reflection. The
     * array is wrapped in Object[] so invoke passes it as one argument instead of spreading it as
     * varargs.
     */
    private void applyListEntries(Object preference, DialogPreferences preferences) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (preferences.getEntries() != null) {
            Method method = preference.getClass().getMethod("setEntries", CharSequence[].class);
            method.invoke(preference, new Object[]{getStringArrayByName(preferences.getEntries())});
        }
    }

    /**
     * Gives false when the flag has never been stored.
     */
    private boolean isInDraftMode() {
        return Utils.preferences.getBoolean("isInDraftMode", false);
    }

    /**
     * Each dialog text that is not null is passed through translateKey and set with the matching
     * public setter found by reflection. A missing method throws NoSuchMethodException to the
     * caller, and setters already called stay applied.
     */
    private void applyDialogSettings(Object preference, DialogPreferences preferences) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        String key = (String) preference.getClass().getMethod("getKey").invoke(preference);
        if (preferences.getDialogMessage() != null) {
            Method method = preference.getClass().getMethod("setDialogMessage", CharSequence.class);
            method.invoke(preference, this.translateKey(preferences.getDialogMessage(), null));
        }

        if (preferences.getDialogTitle() != null) {
            Method method = preference.getClass().getMethod("setDialogTitle", CharSequence.class);
            method.invoke(preference, this.translateKey(preferences.getDialogTitle(), null));
        }

        if (preferences.getNegativeButtonText() != null) {
            Method method = preference.getClass().getMethod("setNegativeButtonText", CharSequence.class);
            method.invoke(preference, this.translateKey(preferences.getNegativeButtonText(), null));
        }

        if (preferences.getPositiveButtonText() != null) {
            Method method = preference.getClass().getMethod("setPositiveButtonText", CharSequence.class);
            method.invoke(preference, this.translateKey(preferences.getPositiveButtonText(), null));
        }

    }

    /**
     * Gives true when the flag has never been stored.
     */
    private boolean isEnabled() {
        return Utils.preferences.getBoolean("SydalioIsEnabled", true);
    }

    /**
     * Returns true only when config contains fallbackString and getTranslatedString then returns a
     * non-empty string for key; all other cases return false.
     */
    private boolean hasTranslation2(String key, String fallbackString) {
        if (config.contains(fallbackString)) {
            String translation = this.getTranslatedString(key, -1, fallbackString, false);
            return translation != null && !translation.isEmpty();
        }
        return false;
    }

    /**
     * Detaches the status overlay in the same way as removeIssueOverlay, and always clears
     * rootView afterwards.
     */
    private void removeStatusOverlay() {
        if (rootView == null) {
            Logger.info("Overlay is not active! Can't remove!");
        } else {
            try {
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (manager == null) {
                    throw new Exception();
                } else {
                    manager.removeView(rootView);
                }
            } catch (Exception e) {
                Logger.info("Error removing overlay : %s", e);
            }

            rootView = null;
            Logger.info("Removed Overlay!");
        }
    }

    /**
     * Starts the worker on first use at display priority. One thread and handler are then reused
     * for all later calls.
     */
    private void runOnBackgroundThread(Runnable runnable) {
        if (this.handlerThread == null || this.workerHandler == null) {
            this.handlerThread = new HandlerThread("LocalizationWorker", Process.THREAD_PRIORITY_DISPLAY);
            this.handlerThread.start();
            this.workerHandler = new Handler(handlerThread.getLooper());
        }

        // A zero delay places the runnable at the end of the worker queue, so runnables run one at
        // a time in the order they were posted.
        workerHandler.postDelayed(runnable, 0);
    }

    /**
     * Sets the instance's active2 flag and returns the value it was given.
     */
    public static boolean setBusy(SydalioCore sydalioCore, boolean active) {
        sydalioCore.active2 = active;
        return active;
    }

    /**
     * The delay is in milliseconds and is measured from the time of the call.
     */
    private void postDelayedOnMain(Runnable runnable, long delay) {
        this.mainHandler.postDelayed(runnable, delay);
    }

}
