/*
 * Holds the runtime state of a localization SDK and the routines that feed it.
 * collectStringResources reads the app's generated resource classes by reflection and flattens
 * strings, plural forms and array items into one key-to-text map. storeMissingEntry filters
 * candidate keys and queues them per language in the translations map, guarded by that map's own
 * monitor. MissingTranslationTimer later uploads and clears the collected entries. reportIssue
 * sends a signed JSON request, then uploads a screenshot for the returned tag. Most paths read the
 * shared config database and the static DeviceInfo2 preferences, so those must be set up before
 * these methods run.
 *
 * Reads the app's bundled string, plural and array resources for every asset locale. It stores the
 * values that differ from the base-language values in the shared translations map, keyed by long
 * language code, and queues them when anything is there. The R$string, R$plurals and R$array
 * classes are found by reflection from appKey. Two base-language reference maps are built, then
 * each locale is read through a Resources object created for that locale. Plain locales record
 * their values per short language, so locales with an appendix keep only values that differ from
 * that record. All reads and writes of translations happen while holding its monitor.
 *
 * Keeps one shared instance that holds the context, resources, language settings and translation
 * state, and walks a view tree to gather each visible text and hint with its string key for
 * screenshots. collectStrings visits every view and takes the key from a view tag, from a reverse
 * lookup of the text when show-id mode is on, or from menu resource names, building one entry per
 * string. The static helpers that take an instance simply forward to its private members.
 * buildLanguageList orders the languages to try and appends base-language fallbacks. TouchTracker
 * records where and when a touch began so that later moves can be checked against it.
 *
 * Holds the runtime state of a string-translation layer: initialize wires view-inflation
 * interceptors, timers, plural-rule names and gesture hooks, then reads a series of flags from the
 * app manifest meta-data. Missing translations collect in one shared map that a countdown timer
 * flushes through syncTranslations, with every access synchronized on that map. TouchTracker
 * follows a single gesture to tell taps from holds, and screenshot capture moves to the main
 * thread before it reads root views. Most static methods take the core instance first and just
 * delegate, so initialize must run before timer, pendingKeys, pluralNames or baseUrl are non-null.
 *
 * Holds the shared state of a localization core: a main-thread handler, a worker thread started on
 * first use, the application context, and the two overlay windows it may show. loadScreenTags
 * sends a signed GET on its own executor thread and always passes the parsed tag list, or null, to
 * its callback. The issue and status overlays are added to and removed from the WindowManager. A
 * non-null view field means that overlay is shown. Dialog texts are translated and pushed into
 * preference objects through reflection, and on/off flags are read from DeviceInfo2.preferences.
 *
 * Holds the runtime state (current language, context, string tables, host URLs) and uploads a
 * screenshot together with the positions of translated strings to a remote endpoint. uploadScreen
 * gathers device and language details through DeviceInfo2 and the static helpers. It turns them
 * and the view positions into JSON and signs timestamp plus JSON plus timestamp with the
 * database's HMAC key. It then posts a multipart body holding the PNG and that JSON on a
 * background thread and reports success through an ActionCallback. TouchTracker follows one
 * touch's coordinates over time to decide whether it still counts as a tap. shouldSendMau decides
 * from a stored preference timestamp whether a report is due.
 *
 * Holds the runtime state of a string-localization SDK: status flags, a config database and the
 * current language. It builds a floating draft-mode overlay that lets a user pick or type a screen
 * tag and capture the screen. Captures collect string positions from views, explicit keys and a
 * JSON payload, then upload them with the screenshot. Lookups resolve a key through the config
 * database with a fixed fallback order. The rootView field shows whether the overlay exists and
 * guards every path that builds it. The showIdMode field changes both the lookup result and which
 * captured positions are kept, and the static networkHelper, when set, takes over screen-tag
 * confirmation.
 *
 * Resolves translation keys and Android resource ids to display text, and applies that text to
 * menus, preference screens, dialog builders and toolbars. resolveString and resolveStringArray
 * check config.enabled and autoMode. When both are set they query stored translations in a fixed
 * language order (app language, zh-Hant for zh-Hant-HK, device language, base language) and then
 * fall back to bundled resources; otherwise they use the local path. setLanguage saves the chosen
 * code in shared preferences and calls applyLocale, which rebuilds the context used by later
 * lookups. The public fields are mutable state shared by all these methods, and the static methods
 * only forward to an instance.
 *
 * Holds the SDK's shared state and the entry points that swap app strings for translated ones in
 * views, toolbars, dialogs, menus, string arrays and preference screens. initialize2 stores the
 * context, runs the init runnable in the background or inline, and blocks until the initialized
 * flag is set. The flags on config (loaded, ready) gate most paths, so translation work is skipped
 * until the database has data. Toolbar helpers translate integer resource ids and tag the title or
 * subtitle view with the resource entry name. dispatchTouch drives a long-press countdown and
 * feeds index-paired touch listeners and callbacks.
 *
 * Holds the SDK's runtime state (configuration database, flags, main-thread handler, view
 * references) and pulls translation updates from a remote host. updateTranslations builds a JSON
 * request from the requested or default groups and languages, any pending missing-string entries,
 * and the locally stored group versions. It then signs the body with an HMAC and sends it as a GET
 * query or a POST body. A 200 response goes to the database parser, and the callback always gets
 * the outcome. MissingTranslationTimer calls update when the timer expires and missing strings are
 * pending, and clears them once that update succeeds. The missing-translations map is shared
 * between these paths and is always locked on itself.
 *
 */
package com.sydalio.android;

import api.ActionCallback;
import api.Config;
import api.ResultCallback;
import support.DialogPreferences;
import support.GuidePagerAdapter;
import support.InflateInterceptor;
import support.MenuHolder;
import support.PluginModule;
import support.PostInflateInterceptor;
import support.WidgetInterceptor;
import util.DeviceInfo2;
import util.Logger;
import util.PluralRules;
import util.ScreenshotData;
import util.UntranslatedMenuOwner;
import util.WebViewLocalizer;
import stream.CountingReader;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Toast;
import com.sydalio.android.Sydalio.PluralRule;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import app.archive.TarExtractor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import io.github.inflationx.viewpump.Interceptor;
import io.github.inflationx.viewpump.ViewPump;
import java.lang.reflect.Method;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.content.ContextWrapper;
import android.view.MenuInflater;
import androidx.annotation.RequiresApi;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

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
    private volatile boolean initFinished = false;
    public boolean autoMode = true;
    public HashMap<Sydalio.PluralRule, String> pluralNames = null;

    public MaterialAlertDialogBuilder setTranslatedButton(MaterialAlertDialogBuilder builder, int resId, DialogInterface.OnClickListener listener) {
        try {
            return builder.setPositiveButton(getString(resId, null), listener);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void translateMenuFor(Object owner, int menuRes, Menu menu) {
        if (!(owner instanceof UntranslatedMenuOwner)) {
            localizeBottomNavigation(menuRes, menu);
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
            setSupportActionBarTitle((androidx.appcompat.widget.Toolbar) toolbar, title);
        } else if (toolbar instanceof Toolbar) {
            setNativeActionBarTitle((Toolbar) toolbar, title);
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
            setSupportActionBarDefaultTitle((AppCompatActivity) activity, (androidx.appcompat.widget.Toolbar) toolbar);
        } else if (toolbar instanceof Toolbar && activity instanceof Activity) {
            localizeToolbar((Activity) activity, (Toolbar) toolbar);
        }
    }

    public void setEnabled(boolean enabled) {
        if (autoMode == enabled) {
            Logger.info("Sydalio is already " + (enabled ? "enabled." : "disabled."));
            return;
        }
        saveEnabledPreference(enabled);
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
        captureScreenshotNoCheck(screenTag, stringIds, option, extra, callback);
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
            updateTranslations(groups, languages, url, new ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    if (!success) {
                        SydalioCore.sendTranslationsFor(core, groups, languages, SydalioCore.getHost2(core),
                                callback);
                    } else if (callback != null) {
                        callback.onResult(true);
                    }
                }
            });
        } else {
            updateTranslations(groups, languages, this.baseUrl, callback);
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
                removeStatusOverlay();
            }
            return true;
        }
        if (booleanValue) {
            showDraftOverlay();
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
                if (lastTapTime < 0) {
                    lastTapTime = time;
                }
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
            final HashMap<String, HashMap<String, String>> sentKeys = new HashMap<String, HashMap<String, String>>();
            synchronized (getMissingTranslations(instance)) {
                haskeys = getMissingTranslations(instance).size() > 0;
                for (Map.Entry<String, HashMap<String, String>> entry : getMissingTranslations(instance).entrySet()) {
                    sentKeys.put(entry.getKey(), new HashMap<String, String>(entry.getValue()));
                }
            }

            if (haskeys) {
                Logger.verbose("Send missing Translations.");
                instance.syncTranslations(null, null, new ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            synchronized (getMissingTranslations(instance)) {
                                Logger.info("Updated missing Translations.");
                                for (Map.Entry<String, HashMap<String, String>> entry : sentKeys.entrySet()) {
                                    HashMap<String, String> pending = getMissingTranslations(instance).get(entry.getKey());
                                    if (pending != null) {
                                        pending.keySet().removeAll(entry.getValue().keySet());
                                        if (pending.isEmpty()) {
                                            getMissingTranslations(instance).remove(entry.getKey());
                                        }
                                    }
                                }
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
                SydalioCore.setDebugModeFor(current, !current.isOffline());
                SydalioCore.restart(core);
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

    /**
     * Both constants are public and not read anywhere in this class.
     */
    public static final long TIMEOUT_MS = 10000;
    public static boolean defaultEnabled = true;
    /**
     * Used by storeMissingEntry as the largest key size in UTF-8 bytes that may be stored; a
     * 1000-byte key is rejected with the default of 997.
     */
    public static int hashSeed = 997;
    /**
     * Used by storeMissingEntry as the byte length above which a key equal to its own value
     * triggers a warning; the key is still stored.
     */
    public static int maxPending = 20;
    public ActivityCountdown activityTimer;

    public static final String CDN_URL = "https://sdkapicdn.sydalio.com";
    public static boolean canInitialize = true;
    public String currentLanguage = null;
    public static final String DRAFT_MODE_KEY = "isInDraftMode";
    public static final String LAST_MAU_KEY = "SydalioLastMAU";
    public static final String DRAFT_MODE_LABEL = "Enable Draft Mode";
    public static final String DISABLE_DRAFT_MODE = "Disable Draft Mode";
    public boolean active = false;
    public boolean autoOcr = false;
    public List<String> pendingKeys;
    public List<String> requestedKeys;

    public static SydalioCore instance;
    public boolean autoUpdate = true, cacheEnabled = false;
    public boolean debugLogging = false;
    public boolean flagU = false;
    public static Config sharedConfig;

    public static final Boolean BOOLEAN_TRUE = Boolean.TRUE;
    public static final String[] KEY_PREFIXES = new String[]{"applnga:", "aplnga:"};

    public static final String ERROR_CHAT_TEXT_KEY = "mealSwap.error.chatText";

    public DeviceInfo2 core;

    /**
     * Runs initializeFor under a shared lock. Any exception is logged as Error 172 instead of
     * propagating. The finally block calls notifyAll on this runnable, so threads waiting on it
     * are woken whether initialization succeeded or failed.
     */
    public final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (getRunnable(SydalioCore.this)) {
                try {
                    SydalioCore.initializeFor(SydalioCore.this, getContext(SydalioCore.this));
                } catch (Exception e) {
                    String warn = "Error 172 - Sydalio initialization went wrong: ";
                    warn += e.getClass().getSimpleName();
                    warn += " msg: " + e.getMessage();
                    Logger.error(warn);
                } finally {
                    initFinished = true;
                    notifyAll();
                }
            }
        }
    };
    public ViewGroup contentView = null;
    public List<ActionCallback<Object>> callbacks = new ArrayList<ActionCallback<Object>>();

    /**
     * Returns the name of the first array resource whose contents equal the given array, checked
     * with Arrays.equals, or null. The search goes through the class appKey + ".R$array". If that
     * class is missing, or if no allowed field matches, the result is null.
     */
    private String findArrayResourceName(CharSequence[] array) {
        if (array == null) {
            return null;
        }

        String resClass = appKey + ".R$array";
        Class clazz = null;

        try {
            clazz = Class.forName(resClass);
        } catch (ClassNotFoundException e) {
        }
        if (clazz != null) {
            Field[] fields = clazz.getFields();
            for (Field field : fields) {
                String fieldName = field.getName();

                if (DeviceInfo2.isAllowedKey(fieldName)) {

                    int fieldId = 0;
                    try {
                        fieldId = field.getInt(clazz);

                        String entryName = resources.getResourceEntryName(fieldId);

                        // A field whose entry name differs from its own name gets id 0.
                        // getStringArray(0) then throws and the catch below skips that field.
                        if (!fieldName.equals(entryName)) {
                            fieldId = 0;
                        }

                        CharSequence[] fieldStringArray = resources.getStringArray(fieldId);

                        if (Arrays.equals(array, fieldStringArray)) {
                            return fieldName;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        return null;
    }

    private boolean isExcludedHost(String host) {
        return hasTranslation(host, config.language);
    }

    /**
     * Sets the switch on and off labels on the target through reflection, passing each through
     * translateKey. Each label is set only when the preference has a non-null value.
     * NoSuchMethodException reaches the caller if the target's class lacks either setter.
     */
    private void applySwitchLabels(Object dpRef, DialogPreferences pref) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (pref.getSwitchTextOn() != null) {
            dpRef.getClass()
                    .getMethod("setSwitchTextOn", CharSequence.class)
                    .invoke(dpRef, translateKey(pref.getSwitchTextOn(), null));
        }
        if (pref.getSwitchTextOff() != null) {
            dpRef.getClass()
                    .getMethod("setSwitchTextOff", CharSequence.class)
                    .invoke(dpRef, translateKey(pref.getSwitchTextOff(), null));
        }
    }

    /**
     * Builds a flat map of resource texts. Plain strings use their field name as key. Plurals use
     * name[ruleName], for example apples[one]. Array items use name[index], for example days[0]. A
     * null class skips its whole section. pluralNames must already be set before plurals are read.
     */
    private HashMap<String, String> collectStringResources(Resources resources, Class stringClass, Class pluralClass, Class arrayClass) {
        HashMap<String, String> stringMap = new HashMap<String, String>();

        if (stringClass != null) { // ------------------------------------------------------ String Start
            Field[] stringFields = stringClass.getFields();
            for (Field field : stringFields) {
                String fieldName = field.getName();

                // an ID_SYDALIO_OVERRIDE_ resource takes precedence over the original one
                int fieldId = 0;
                try {
                    // getIdentifier returns 0 when no override resource exists, which sends
                    // control to the normal field lookup.
                    fieldId = resources.getIdentifier("ID_SYDALIO_OVERRIDE_" + fieldName, "string", context.getPackageName());
                    if (fieldId == 0) {
                        fieldId = field.getInt(stringClass);
                        String entryName = resources.getResourceEntryName(fieldId);
                        if (!fieldName.equals(entryName)) {
                            fieldId = 0;
                        }
                    }
                } catch (java.lang.IllegalAccessException e) {
                    fieldId = resources.getIdentifier(fieldName, "string", context.getPackageName());
                } catch (Exception e) {
                    fieldId = 0;
                }


                // A string that cannot be loaded is still recorded, as an empty value, as long as
                // its key is allowed.
                String resourceString = "";
                if (fieldId != 0) {
                    try {
                        resourceString = resources.getString(fieldId);
                    } catch (Resources.NotFoundException e) {
                        Logger.log(e.toString());
                        Logger.log("Exception trying to get String with key(1) : %s and id : %s for locale : %s - %s", fieldName, fieldId, DeviceInfo2.getLocale(resources).getLanguage(), e.getMessage());
                        resourceString = "";
                    }
                    if (DeviceInfo2.isAllowedKey(fieldName)) {
                        stringMap.put(fieldName, resourceString);
                    }
                }
            }
        } // ------------------------------------------------------------------------------ String End

        if (pluralClass != null) { // ------------------------------------------------------ Plural Start
            Field[] pluralFields = pluralClass.getFields();
            for (Field field : pluralFields) {
                String fieldName = field.getName();
                int fieldId = 0;
                try {
                    fieldId = field.getInt(pluralClass);
                    String entryName = resources.getResourceEntryName(fieldId);
                    if (!fieldName.equals(entryName)) {
                        fieldId = 0;
                    }
                } catch (Resources.NotFoundException e) {
                    fieldId = 0;
                } catch (java.lang.IllegalAccessException e) {
                    fieldId = resources.getIdentifier(fieldName, "plurals", context.getPackageName());
                } catch (Exception e) {
                    fieldId = 0;
                }

                String pluralString;
                if (fieldId != 0) {
                    // sample quantities so that every plural rule of the locale is hit at least once
                    int[] amounts = {0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 50, 100, 101, 1000, 1001, 9999, -1};
                    Set<PluralRule> pluralTypes = new HashSet<PluralRule>();
                    for (int amount : amounts) {
                        PluralRule pluralType = PluralRules.ruleForQuantity(amount);
                        if (!pluralTypes.contains(pluralType)) {
                            pluralTypes.add(pluralType);
                            // If pluralNames has no entry for a rule, the key part becomes the
                            // text null.
                            String pluralKey = fieldName + '[' + pluralNames.get(pluralType) + ']';
                            try {
                                pluralString = resources.getQuantityString(fieldId, amount);
                            } catch (Resources.NotFoundException e) {
                                Logger.log(e.toString());
                                Logger.log("Exception trying to get String with key(2) : %s and id : %s for locale : %s - %s", fieldName, fieldId, DeviceInfo2.getLocale(resources).getLanguage(), e.getMessage());
                                pluralString = "";
                            }
                            if (DeviceInfo2.isAllowedKey(fieldName)) {
                                stringMap.put(pluralKey, pluralString);
                            }
                        }
                    }

                }
            }
        }// ------------------------------------------------------------------------------ Plural End

        if (arrayClass != null) {// ------------------------------------------------------ Array Start
            Field[] arrayFields = arrayClass.getFields();
            for (Field field : arrayFields) {
                String fieldName = field.getName();

                if (DeviceInfo2.isAllowedKey(fieldName)) {
                    int fieldId = 0;
                    try {
                        fieldId = field.getInt(arrayClass);
                        String entryName = resources.getResourceEntryName(fieldId);
                        if (!fieldName.equals(entryName)) {
                            fieldId = 0;
                        }
                    } catch (java.lang.IllegalAccessException e) {
                        fieldId = resources.getIdentifier(fieldName, "array", context.getPackageName());
                    } catch (Exception e) {
                        fieldId = 0;
                    }

                    CharSequence[] stringArray = null;
                    if (fieldId != 0) {
                        try {
                            stringArray = resources.getStringArray(fieldId);
                        } catch (Resources.NotFoundException e) {
                            Logger.log(e.toString());
                            Logger.log("Exception trying to get StringArray with key(3) : %s and id : %s for locale : %s - %s", fieldName, fieldId, DeviceInfo2.getLocale(resources).getLanguage(), e.getMessage());
                        }
                    }

                    // Only non-null items are stored, so a null item leaves a gap in the index
                    // sequence rather than shifting later items.
                    if (stringArray != null) {
                        for (int i = 0; i < stringArray.length; i++) {
                            String indexKey = fieldName + '[' + i + ']';
                            CharSequence indexValue = stringArray[i];
                            if (indexValue != null) {
                                stringMap.put(indexKey, indexValue.toString());
                            }
                        }
                    }

                }
            }
        }// ------------------------------------------------------------------------------ Array End
        return stringMap;
    }

    /**
     * Returns true only when the key was newly queued. Every gate returns false: collection not
     * possible, key not allowed (unless debugLogging is on), config disabled, language unknown,
     * null key, oversized key, key made only of line separators, or a key already pending for that
     * language. A duplicate keeps the first value it was given.
     */
    private boolean storeMissingEntry(String language, String key, String value) {
        if (!isOffline() && !DeviceInfo2.canCollectKeys()) {
            return false;
        }

        // debugLogging bypasses the allowed-key filter, but the other gates still apply.
        if (!debugLogging && !DeviceInfo2.isAllowedKey(key)) {
            return false;
        }

        if (!config.enabled) {
            return false;
        }

        //When we don't have an active language we can't store any keys
        if (!config.hasLanguage(language)) {
            return false;
        }

        //If the key is null we are unable to store it at all
        if (key == null) {
            return false;
        }

        /** Check max key size. If its to large reject it **/
        try {
            // The size is measured in UTF-8 bytes, so a 400-character key of 3-byte characters
            // (1200 bytes) fails against the default limit of 997.
            int keyBytes = key.getBytes("UTF-8").length;
            if (keyBytes > hashSeed) {
                Logger.error("You are using an ID that is to large to be uploaded to Sydalio since the maximum ID length is %d Bytes while yours is %d. Please shorten the ID: %s", hashSeed, keyBytes, key);
                return false;
            } else if (key.equals(value) && keyBytes > maxPending) {
                Logger.warn("Key %s is the same as the source text and contains whitespace or is a longer string than recommended. This can lead to localisation errors. Please consider using a shorter key for this text", key);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        /** If key contains newline chars remove them and test if it is empty in which case we reject it **/
        String newline = System.getProperty("line.separator");
        if (key.contains(newline)) {
            key = key.replace(newline, "");
            if (key.isEmpty()) {
                Logger.warn("storeMissingEntry key %s only consists of a new line, this is not supported", key);
                return false;
            }
            Logger.warn("storeMissingEntry key %s contains a new line, this is not supported, please use single line keys", key);

        }

        // Check and insert happen under one lock, so two concurrent calls with the same key add it
        // only once.
        synchronized (translations) {
            HashMap<String, String> pendingTranslations = translations.get(language);

            if (pendingTranslations == null) {
                // create a new hashmap of pending translations for the language and store it
                pendingTranslations = new HashMap<String, String>();
                translations.put(language, pendingTranslations);
            }

            //we have never seen this translation before, so lets just add it to pending
            if (!pendingTranslations.containsKey(key)) {
                Logger.debug("storeMissingEntry storing now : language %s, key %s, value %s, collect : %s", language, key, value, config.enabled);
                pendingTranslations.put(key, value);
            } else {
                return false;
            }
        }

        // Runs only after a new entry was added, outside the lock.
        queueMissingTranslations();
        return true;
    }

    /**
     * Does nothing until the database reports ready, because the request needs its appId and
     * hmacKey. The work runs on a background thread when autoUpdate is true and on the calling
     * thread otherwise.
     */
    private void reportIssue(String summary, String description) {
        if (!config.ready) {
            Logger.error("Trying to request an issue tag before DB is ready");
            return;
        }
        final Runnable reportIssueRunnable = new Runnable() {
            public void run() {
                HttpURLConnection urlConn = null;
                String url = "v3/mobile-apps/sdk/" + getDatabase(SydalioCore.this).appId + "/createJiraIssue";
                int statusCode = -1;
                String timeStamp = "213374411";

                HashMap<String, Object> parameters = new HashMap<>();
                HashMap<String, String> customFields = new HashMap<String, String>();

                parameters.put("did", DeviceInfo2.deviceId);
                parameters.put("sdkVersion", Sydalio.getVersion());
                parameters.put("summary", summary);
                parameters.put("description", description);
                parameters.put("languageName", DeviceInfo2.preferences.getString(LANGUAGE_KEY, DeviceInfo2.defaultLanguage));
                String fullUrl = getHost2(SydalioCore.this) + "/" + url;
                String paramString, hmacString;

                JSONObject json = new JSONObject();
                Set<String> keys = parameters.keySet();

                // Converts each parameter to JSON. Lists keep only their String items. Maps keep
                // only nested-map values, and within those only Integer entries. Everything else
                // is put as-is. All parameters built above are strings, so they take the plain
                // path.
                for (String key : keys) {
                    try {
                        Object param = parameters.get(key);
                        if (param instanceof java.util.List) {
                            JSONArray listParam = new JSONArray();
                            for (Object paramObject : (java.util.List) param) {
                                if (paramObject instanceof String) {
                                    listParam.put(paramObject);
                                }
                            }
                            param = listParam;
                        } else if (param instanceof HashMap) {
                            JSONObject mapParam = new JSONObject();
                            for (Object mapKey : ((HashMap) param).keySet()) {
                                if (!(mapKey instanceof String))
                                    continue;
                                if (((HashMap) param).get(mapKey) instanceof HashMap) {
                                    JSONObject value = new JSONObject();
                                    HashMap keyParams = (HashMap) ((HashMap) param).get(mapKey);
                                    for (Object keyParamKey : keyParams.keySet()) {
                                        if (!(keyParamKey instanceof String))
                                            continue;
                                        if (keyParams.get(keyParamKey) instanceof Integer) {
                                            value.put((String) keyParamKey, (int) keyParams.get(keyParamKey));
                                        }
                                    }
                                    mapParam.put((String) mapKey, value);
                                }
                            }
                            json.put(key, mapParam);
                            continue;
                        }
                        json.put(key, param);
                    } catch (org.json.JSONException e) {
                        Logger.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                    }
                }

                paramString = json.toString();
                Logger.debug("Report Issue paramString: " + paramString);
                // The signature covers the timestamp, the exact body and the timestamp again, and
                // both timestamp and signature go in headers. The body must be sent byte for byte
                // as signed, which is why paramString is reused for the length and the write.
                hmacString = DeviceInfo2.computeHmac(timeStamp + paramString + timeStamp, getDatabase(SydalioCore.this).hmacKey);

                try {
                    urlConn = (HttpURLConnection) new URL(fullUrl).openConnection();
                    urlConn.setRequestMethod("POST");
                    urlConn.setRequestProperty("Content-Type","application/json");
                    urlConn.setRequestProperty("timestamp", timeStamp);
                    urlConn.setRequestProperty("hmac", hmacString);
                    urlConn.setDoOutput(true);
                    // The fixed length is the byte count of the body, which may differ from its
                    // character count, and it must match the bytes written below.
                    urlConn.setFixedLengthStreamingMode(paramString.getBytes().length);
                    OutputStream os = urlConn.getOutputStream();

                    os.write(paramString.getBytes());

                    os.flush();

                    statusCode = urlConn.getResponseCode();
                    Logger.info("Report Issue Server code :", Integer.toString(statusCode));

                    // Any status other than 200 shows an alert on the current activity and stops
                    // before the response is read.
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        new AlertDialog.Builder(DeviceInfo2.getCurrentActivity())
                                .setTitle("Error Creating Jira Issue")
                                .setMessage("ERROR: Jira is not connected. Please add your jira credentials to your Sydalio project settings.")
                                .setNegativeButton(android.R.string.ok, null)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        urlConn.disconnect();
                        return;
                    }

                    StringBuilder stringBuilder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

                    String nextLine = "";
                    while ((nextLine = reader.readLine()) != null) {
                        stringBuilder.append(nextLine);
                    }
                    String sb = stringBuilder.toString();
                    Logger.info("Report Issue Server response : %s", sb);

                    JSONObject response;
                    try {
                        response = new JSONObject(sb);
                    } catch (Exception e) {
                        Logger.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", e.getLocalizedMessage(), statusCode, e);
                        response = null;
                    }

                    if (response == null) {
                        urlConn.disconnect();
                        return;
                    }
                    String tag = response.getString("tag");
                    final String jiraIssue = response.getString("jiraIssue");
                    Logger.info("Created issue", jiraIssue);

                    // The tag from the response links the screenshot to the issue. The toast is
                    // posted through runDelayed with zero delay, because the callback may not run
                    // on a thread that can show it.
                    captureScreenshotWithOption(tag, null, false, new ActionCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            String id = "";
                            if (result) {
                                id = "Successfully created issue: " + jiraIssue + "!";
                            } else {
                                id = "Failed to upload screenshot!";
                            }
                            Logger.log(id);
                            final String finalId = id;
                            runDelayed(SydalioCore.this, new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(SydalioCore.this).getApplicationContext(), finalId, Toast.LENGTH_SHORT).show();
                                }
                            }, 0L);
                        }
                    });

                    urlConn.disconnect();
                } catch (MalformedURLException e) {

                    Logger.error("Error 169 - MalformedURLException %s - StatusCode %d", e, statusCode, e);

                } catch (IOException e) {
                    Logger.error("Error 170 - IOException %s - StatusCode %d", e, statusCode, e);

                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.error("Error 171 - Exception %s - StatusCode %d", e, statusCode, e);
                }
            }
        };
        if (autoUpdate) {
            runOnBackgroundThread(reportIssueRunnable);
        } else {
            reportIssueRunnable.run();
        }
    }

    /**
     * Changes the static default for all instances and returns the value it was given.
     */
    public static boolean setLoggingEnabled(boolean enabled) {
        SydalioCore.defaultEnabled = enabled;
        return enabled;
    }

    /**
     * commit writes synchronously, so the flag is stored by the time this returns. Its boolean
     * result is ignored.
     */
    private void saveEnabledPreference(boolean newEnabled) {
        final SharedPreferences.Editor editor = DeviceInfo2.preferences.edit();
        editor.putBoolean(SydalioCore.ENABLED_KEY, newEnabled);
        editor.commit();
    }

    /**
     * Flattens a menu depth-first, putting each item before its submenu items. For example, [A
     * with submenu (A1, A2), B] gives A, A1, A2, B.
     */
    private List<MenuItem> collectMenuItems(Menu menu) {
        List<MenuItem> items = new ArrayList<MenuItem>();

        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            items.add(item);

            if (item.hasSubMenu()) {
                Menu subMenu = item.getSubMenu();
                items.addAll(collectMenuItems(subMenu));
            }
        }

        return items;
    }
    public ViewGroup viewGroup = null;

    /**
     * Returns false when the guard fails or none of the three R classes can be loaded. Otherwise
     * it returns true, even if no locale produced a value.
     */
    private boolean fillMissingLocalStrings() {
        Logger.info("fillMissingStringsFromLocalStrings");
        Logger.info("base language %s", config.baseLanguage);

        // Runs only with an app key, local strings enabled, and either offline or a debugger
        // attached. Everything else falls to the else branch.
        if (appKey != null && config.localStringsEnabled && ((isOffline() || DeviceInfo2.isDebuggerConnected()))) {
            synchronized (translations) {

                boolean foundSomething = false;
                // appKey is used as the package that holds the generated R classes. Each of the
                // three classes is optional, and a missing one only leaves its variable null.
                String cname = appKey + ".R$string";
                Class<?> c = null;
                try {
                    c = Class.forName(cname);
                    foundSomething = true;
                } catch (ClassNotFoundException e) {
                }


                Class<?> c_plurals = null;
                {
                    String cname_plurals = appKey + ".R$plurals";
                    try {
                        c_plurals = Class.forName(cname_plurals);
                        foundSomething = true;
                    } catch (ClassNotFoundException e) {
                    }
                }

                Class<?> c_arrays = null;
                {
                    String cname_arrays = appKey + ".R$array";
                    try {
                        c_arrays = Class.forName(cname_arrays);
                        foundSomething = true;
                    } catch (ClassNotFoundException e) {
                    }
                }

                // Aborts only when all three classes are missing, so an app with strings but no
                // plurals or arrays still proceeds.
                if (!foundSomething) {
                    Logger.warn("Could not find any translatable Resources! You might need to check proguard settings in the Sydalio documentation.");
                    return false;
                }


                final Resources resources = this.resources;
                final AssetManager am = resources.getAssets();

                resources.getDisplayMetrics();

                // Works on a copy, so the locale changes below never touch the configuration held
                // by resources.
                Configuration localConfig = new Configuration(resources.getConfiguration());

                DeviceInfo2.setLocale(localConfig, DeviceInfo2.localeForLanguage(config.baseLanguage));
                final Resources base_res1 = DeviceInfo2.createConfigurationContext(context, localConfig).getResources();
                // Holds the base-language values from the R classes, used to decide whether a
                // localized value is a real translation or a fallback.
                final HashMap<String, String> baseStringsC = collectStringResources(base_res1, c, c_plurals, c_arrays);

                DeviceInfo2.setLocale(localConfig, new Locale(""));
                final Resources base_res = DeviceInfo2.createConfigurationContext(context, localConfig).getResources();
                final HashMap<String, String> baseStrings = collectStringResources(base_res, c, c_plurals, c_arrays);

                // Filled only by locales without an appendix. It depends on am.getLocales()
                // listing a plain locale before its appendix variants, or those variants compare
                // against "".
                HashMap<String, HashMap<String, String>> baseLocalStrings = new HashMap<>(); // short language => string-key => translation

                for (String loc : am.getLocales()) {
                    String[] langShortLong = DeviceInfo2.splitLocale(loc);
                    String short_lang = langShortLong[0];
                    String long_lang = langShortLong[1];
                    String loc_appendix = langShortLong[2];

                    // Locales excluded by config produce nothing and create no baseLocalStrings
                    // entry.
                    if (!config.isLanguageIncluded(long_lang)) continue;

                    // A fresh copy per locale, so one locale's setting cannot leak into the next.
                    final Configuration config2 = new Configuration(resources.getConfiguration());
                    // A plain locale string is passed straight to Locale, and it opens an empty
                    // map that later appendix locales of the same short language compare against.
                    // An appendix locale is resolved through localeForLanguage(long_lang) instead.
                    if (loc_appendix == null) {
                        final Locale newLocale = new Locale(loc);
                        DeviceInfo2.setLocale(config2, newLocale);

                        baseLocalStrings.put(short_lang, new HashMap<String, String>());
                    } else {
                        final Locale newLocale = DeviceInfo2.localeForLanguage(long_lang);
                        DeviceInfo2.setLocale(config2, newLocale);
                    }

                    final Resources res = DeviceInfo2.createConfigurationContext(context, config2).getResources();

                    // Gathers this locale's accepted values. They are written to translations only
                    // if at least one survives the filters.
                    HashMap<String, String> leftovers = new HashMap<>();

                    Logger.info("going over local strings for locale : " + loc + " lang long: " + long_lang);
                    if (c != null) {
                        for (Field f : c.getFields()) {
                            String key = f.getName();

                            // an override resource wins over the field's own id
                            int id = 0;
                            // Resolution order: an ID_SYDALIO_OVERRIDE_ resource first, then the
                            // field's own id, accepted only when its entry name equals the field
                            // name. A private field falls back to lookup by name, and any other
                            // failure, such as an unknown id, skips the field.
                            try {
                                id = res.getIdentifier("ID_SYDALIO_OVERRIDE_" + key, "string", context.getPackageName());
                                if (id == 0) {
                                    int i = f.getInt(c);
                                    if (key.equals(res.getResourceEntryName(i))) {
                                        id = i;
                                    }
                                }
                            } catch (IllegalAccessException e) {
                                id = res.getIdentifier(key, "string", context.getPackageName());
                            } catch (Exception e) {
                                continue;
                            }

                            if (id == 0) continue;

                            // keys already translated are only looked at again for the plain locale
                            final boolean hasTranslation = hasTranslation2(key, long_lang);
                            // For a locale with an appendix, an already translated key is dropped
                            // early. A plain locale still reads it, because it must record its
                            // value for its variants.
                            if (hasTranslation && (loc_appendix != null)) continue;

                            // If getString fails, s stays "", so the key is compared and stored as
                            // an empty string.
                            String s = "";
                            try {
                                s = res.getString(id);
                            } catch (Resources.NotFoundException e3) {
                                Logger.info(e3.toString());
                                Logger.info("Exception trying to get String with key(4) : %s and id : %s for locale : %s - %s", key, id, long_lang, e3.getMessage());
                            }

                            // A non-null override takes the place of the resource text in all
                            // later comparisons.
                            final String hasOverride = DeviceInfo2.getOverride(long_lang, key, config.baseLanguage);
                            if (hasOverride != null) {
                                s = hasOverride;
                            }




                            final String s2 = baseStrings.containsKey(key) ? baseStrings.get(key) : "";
                            final String s3 = baseStringsC.containsKey(key) ? baseStringsC.get(key) : "";

                            final HashMap<String, String> hm = baseLocalStrings.get(short_lang);
                            String previous = hm == null ? null : hm.get(key);
                            previous = previous == null ? "" : previous;

                            final String bs = s2 == null ? "" : s2;
                            final String bs2 = s3 == null ? "" : s3;
                            // For the base language itself both comparison values become "", so
                            // every non-empty value is kept and only empty ones are dropped.
                            final boolean ignoreLocal = long_lang.contentEquals(config.baseLanguage);
                            String bsD = (ignoreLocal) ? "" : bs;
                            String bsD2 = (ignoreLocal) ? "" : bs2;

                            // Keeps only values that differ from both base maps. With base
                            // "Hello", a locale value "Hallo" is kept, while a locale that falls
                            // back to "Hello" is skipped.
                            if (!s.contentEquals(bsD) && !s.contentEquals(bsD2)) {
                                // A plain locale records the value for its variants even when it
                                // is already translated, and only then skips it. An appendix
                                // locale drops a value equal to the plain parent's, for example
                                // "colour" in both.
                                if (loc_appendix == null) {
                                    if (!DeviceInfo2.isTranslatableKey(key)) continue;

                                    hm.put(key, s);
                                    if (hasTranslation) continue;
                                } else {
                                    if (s.contentEquals(previous)) continue;
                                    if (!DeviceInfo2.isTranslatableKey(key)) continue;
                                }

                                leftovers.put(key, s);
                            }
                        }
                    }

                    // plurals

                    if (c_plurals != null) {
                        for (Field f : c_plurals.getFields()) {
                            String key = f.getName();

                            int id = 0;
                            try {
                                int i = f.getInt(c_plurals);
                                if (key.equals(res.getResourceEntryName(i))) {
                                    id = i;
                                }
                            } catch (IllegalAccessException e) {
                                id = res.getIdentifier(key, "plurals", context.getPackageName());
                            } catch (Exception e) {
                                continue;
                            }



                            if (id == 0) continue;

                            // sample quantities that cover the plural rules of the supported languages
                            int[] pluralQuantity = {0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 50, 100, 101, 1000, 1001, 9999, -1};
                            HashSet<Sydalio.PluralRule> usedRules = new HashSet<>();
                            for (int pq : pluralQuantity) {
                                Sydalio.PluralRule rule = PluralRules.ruleFor(pq, long_lang, short_lang);
                                if (usedRules.contains(rule)) continue;

                                usedRules.add(rule);
                                // The key carries the rule's name, such as items[name], so each
                                // plural form is stored and compared on its own.
                                String keyRule = key + "[" + pluralNames.get(rule) + "]";

                                final boolean hasTranslation = hasTranslation2(keyRule, long_lang);



                                if (hasTranslation && (loc_appendix != null)) continue;


                                String s = "";
                                try {
                                    // A failed lookup leaves s as "", handled like the string
                                    // case.
                                    s = res.getQuantityString(id, pq);
                                } catch (Resources.NotFoundException e3) {
                                    Logger.info(e3.toString());
                                    Logger.info("Exception trying to get String with key(5) : %s and id : %s for locale : %s - %s", key, id, long_lang, e3.getMessage());
                                }


                                final String hasOverride = DeviceInfo2.getOverride(long_lang, keyRule, config.baseLanguage);
                                if (hasOverride != null) {
                                    s = hasOverride;
                                }



                                // Plural base values are looked up under the same name[rule] key,
                                // so the base maps must use that format too.
                                final String s2 = baseStrings.containsKey(keyRule) ? baseStrings.get(keyRule) : "";
                                final String s3 = baseStringsC.containsKey(keyRule) ? baseStringsC.get(keyRule) : "";

                                final HashMap<String, String> hm = baseLocalStrings.get(short_lang);
                                String previous = hm == null ? null : hm.get(keyRule);
                                previous = previous == null ? "" : previous;

                                final String bs = s2 == null ? "" : s2;
                                final String bs2 = s3 == null ? "" : s3;
                                final boolean ignoreLocal = long_lang.contentEquals(config.baseLanguage);
                                String bsD = (ignoreLocal) ? "" : bs;
                                String bsD2 = (ignoreLocal) ? "" : bs2;

                                if (!s.contentEquals(bsD) && !s.contentEquals(bsD2)) {
                                    if (loc_appendix == null) {
                                        if (!DeviceInfo2.isTranslatableKey(key)) continue;
                                        if (hm != null) {
                                            hm.put(keyRule, s);
                                        }

                                        if (hasTranslation) continue;
                                    } else {
                                        if (s.contentEquals(previous)) continue;
                                        if (!DeviceInfo2.isTranslatableKey(key)) continue;
                                    }

                                    leftovers.put(keyRule, s);
                                }
                            }
                        }
                    }

                    // arrays


                    if (c_arrays != null) {
                        for (Field f : c_arrays.getFields()) {

                            String key = f.getName();

                            // Arrays are filtered by key before any lookup, unlike strings and
                            // plurals, which check later and only for values that differ.
                            if (!DeviceInfo2.isTranslatableKey(key)) continue;

                            int id = 0;
                            try {
                                int i = f.getInt(c_arrays);
                                if (key.equals(res.getResourceEntryName(i))) {
                                    id = i;
                                }
                            } catch (IllegalAccessException e) {
                                // Same id resolution as strings, but with no override identifier
                                // step.
                                id = res.getIdentifier(key, "array", context.getPackageName());
                            } catch (Exception e) {
                                continue;
                            }

                            if (id == 0) continue;


                            String[] array = null;
                            try {
                                // On failure array stays null and the whole array is skipped.
                                array = res.getStringArray(id);
                            } catch (Resources.NotFoundException e3) {
                                Logger.info(e3.toString());
                                Logger.info("Exception trying to get StringArray with key(6) : %s and id : %s for locale : %s - %s", key, id, DeviceInfo2.getLocale(res).getLanguage(), e3.getMessage());
                            }
                            if (array != null) {
                                for (int i = 0; i < array.length; ++i) {
                                    // Each element is handled as its own entry keyed by index,
                                    // e.g. "colors[2]" for the third element.
                                    String keyRule = key + "[" + i + "]";

                                    final boolean hasTranslation = hasTranslation2(keyRule, long_lang);
                                    if (hasTranslation && (loc_appendix != null)) continue;


                                    final String s2 = baseStrings.containsKey(keyRule) ? baseStrings.get(keyRule) : "";
                                    final String s3 = baseStringsC.containsKey(keyRule) ? baseStringsC.get(keyRule) : "";

                                    final HashMap<String, String> hm = baseLocalStrings.get(short_lang);
                                    String previous = hm == null ? null : hm.get(keyRule);
                                    previous = previous == null ? "" : previous;

                                    final String bs = s2 == null ? "" : s2;
                                    final String bs2 = s3 == null ? "" : s3;
                                    final boolean ignoreLocal = long_lang.contentEquals(config.baseLanguage);
                                    String bsD = (ignoreLocal) ? "" : bs;
                                    String bsD2 = (ignoreLocal) ? "" : bs2;

                                    String s = array[i];




                                    final String hasOverride = DeviceInfo2.getOverride(long_lang, keyRule, config.baseLanguage);
                                    if (hasOverride != null) {
                                        s = hasOverride;
                                    }

                                    // A null element is skipped unless an override supplied text
                                    // for it.
                                    if (s == null) continue;

                                    if (!s.contentEquals(bsD) && !s.contentEquals(bsD2)) {
                                        if (loc_appendix == null) {
                                            if (!DeviceInfo2.isTranslatableKey(key)) continue;
                                            if (hm != null) {
                                                hm.put(keyRule, s);
                                            }
                                            if (hasTranslation) continue;
                                        } else {
                                            // The plain parent's value for the same index is the
                                            // comparison, so an appendix locale keeps only
                                            // elements that changed.
                                            if (s.contentEquals(previous)) continue;
                                            if (!DeviceInfo2.isTranslatableKey(key)) continue;
                                        }

                                        leftovers.put(keyRule, s);
                                    }
                                }
                            }
                        }
                    }

                    // An empty result leaves any existing entry for long_lang unchanged. A
                    // non-empty one replaces it whole.
                    if (!leftovers.isEmpty()) {
                        translations.put(long_lang, leftovers);
                    }
                }
            }

            // Checked after the lock is released and counts every language in translations,
            // including entries from earlier calls, not only this run's.
            if (translations.size() > 0) {
                queueMissingTranslations();
            }
        } else {
            // Also reached when appKey is null or local strings are disabled, though the message
            // reports only the debugger state.
            Logger.info("fillMissingStringsFromLocalStrings aborting - debugger connected %s ", DeviceInfo2.isDebuggerConnected());
            return false;
        }

        // Success means the scan ran, not that any value was stored or queued.
        return true;
    }
    public MissingTranslationTimer timer;

    /**
     * Marked volatile so that a change made on one thread can be read on another without locking.
     */
    public volatile boolean updating = false;



    /**
     * Returns null only when the root is null; every other failure still returns the entries
     * gathered so far, because the whole walk is wrapped in a catch that returns the partial list.
     */
    private List<TextInfo> collectStrings(View rootView) {
        if(rootView == null) {
            Logger.error("collectStringsInView failed : view is null!");
            return null;
        }
        final List<TextInfo> strings = new ArrayList<TextInfo>();


        try {
            //First get a list of all views like editText, textView etc.
            forEachView(rootView, true, new ActionCallback<View>() {
                @Override
                public void onResult(final View view) {
                    // A class name containing AndroidComposeView switches draft mode on as a side
                    // effect of collecting, even though no entry is added for that view itself.
                    if(view.getClass().getName().contains("AndroidComposeView")) {
                        setDraftModeActive(SydalioCore.this, true);
                    }
                    TextView textView = null;
                    boolean isTextView = view instanceof TextView;
                    String tag = (String)view.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY);
                    // In show-id mode a view counts only if the database maps its trimmed text
                    // back to a key in the current language, and the trimmed text is then stored
                    // as both key and text.
                    if(getShowIdMode(SydalioCore.this)) {
                        textView = isTextView?(TextView)view:null;
                        try {
                            // Views that are not TextView are read through a public getText method
                            // found by reflection; a missing method or a result that is not a
                            // CharSequence throws and is only logged.
                            final CharSequence currentText = isTextView ? textView.getText() : (CharSequence)(view.getClass().getMethod("getText").invoke(view));
                            if(currentText != null && getDatabase(SydalioCore.this).findKeyForText(currentText.toString().trim(), getDatabase(SydalioCore.this).language) != null ){
                                String cleanText = currentText.toString().trim();
                                strings.add(buildViewInfoFor(SydalioCore.this, cleanText, cleanText, view));
                            }
                        } catch (Exception e) {
                            Logger.info("Screenshot Text Show Id Mode Exception: "+e.toString());
                        }
                    }else {
                        //Text with a string id tag
                        if (tag != null && SydalioCore.checkExcludedHost(SydalioCore.this, tag)) {
                            Logger.debug("collect String from %s, tag for SYDALIO_TEXT_STRINGID_KEY is %s", view, tag);
                            textView = isTextView ? (TextView)view : null;

                            try {
                                final CharSequence currentText = isTextView ?
                                        textView.getText() :
                                        (CharSequence)(view.getClass().getMethod("getText").invoke(view));
                                // A null text is stored as an empty string, so a tagged view
                                // always yields an entry while its key is still known.
                                final CharSequence newText = currentText != null ? currentText : "";
                                strings.add(buildViewInfoFor(SydalioCore.this, tag, newText.toString(), view));
                            } catch (Exception e) {
                                Logger.error("Screenshot Text with key Exception: "+e.toString());
                            }
                        } else {
                            //Text views without a string id tag

                            textView = isTextView ? (TextView)view : null;

                            try {
                                final CharSequence currentText = isTextView ? textView.getText() : null;
                                if (currentText != null) {
                                        // Untagged text is stored with an empty key, so the entry
                                        // carries only the text and the view.
                                        TextInfo elem = buildViewInfoFor(SydalioCore.this, "", currentText.toString(), view);
                                        strings.add(elem);
                                }
                            } catch (Exception e) {
                                Logger.error("Screenshot Text without key Exception: "+e.toString());
                            }
                        }
                    }



                    // Hints are checked for every view regardless of the text branch above, so one
                    // view can produce both a text entry and a hint entry.
                    tag = (String)view.getTag(R.id.SYDALIO_HINT_STRINGID_KEY);
                    // When the parent is a TextInputLayout, the hint entry is built for that
                    // parent view rather than the inner field.
                    boolean parentEditText = DeviceInfo2.isClassNamed(view.getParent().getClass(), "TextInputLayout");
                    if (tag != null && SydalioCore.checkExcludedHost(SydalioCore.this, tag)) {
                        Logger.debug("collect String from %s, tag for SYDALIO_HINT_STRINGID_KEY is %s", view, tag);

                        textView = isTextView ? (TextView)view : null;

                        try {
                            final CharSequence currentText = isTextView ?
                                    textView.getHint() :
                                    (CharSequence)(view.getClass().getMethod("getHint").invoke(view));
                            final String newText = currentText != null ? currentText.toString() : "";
                            strings.add(parentEditText ?
                                    buildViewInfoFor(SydalioCore.this, tag, newText.toString(),(View) view.getParent()) :
                                            buildViewInfoFor(SydalioCore.this, tag, newText.toString(),view));
                        } catch (Exception e) {
                            Logger.error("Screenshot Hint with key Exception: "+e.toString());
                        }
                    } else {
                        textView = isTextView ? (TextView)view : null;

                        try {
                            final CharSequence currentHint =isTextView ? textView.getHint() : null;
                            if (currentHint != null) {
                                final TextInfo elem = parentEditText ?
                                        buildViewInfoFor(SydalioCore.this, "", currentHint.toString(),(View) view.getParent()) :
                                        buildViewInfoFor(SydalioCore.this, "", currentHint.toString(),view);
                                strings.add(elem);
                            }
                        } catch (Exception e) {
                            Logger.error("Screenshot Hint without key Exception: "+e.toString());
                        }
                    }



                    // Action bar items are matched by the resource entry name of the view id; a
                    // view without an id makes getResourceEntryName throw, and the empty catch
                    // below then skips the view.
                    if(view.getClass().getSimpleName().equals("ActionMenuItemView")){
                        try{
                            DialogPreferences internalKey;
                            String viewKey = getResources2(SydalioCore.this).getResourceEntryName(view.getId());
                            internalKey = DeviceInfo2.menuKeys.find(viewKey);
                            if (internalKey != null){
                                if(internalKey.getTitleKey() != null) {
                                    String viewText = null;
                                    try {
                                        // The title is read from the private fields mItemData and
                                        // then mTitle by reflection; if either field is missing or
                                        // null, viewText stays null and no entry is added.
                                        Field Ftitle = view.getClass().getDeclaredField("mItemData");
                                        Ftitle.setAccessible(true);
                                        Object gTitle = Ftitle.get(view);
                                        Field FinnerTitle = gTitle.getClass().getDeclaredField("mTitle");
                                        FinnerTitle.setAccessible(true);
                                        viewText = FinnerTitle.get(gTitle).toString();
                                    } catch (Exception e) {

                                    }
                                    if(viewText != null) {
                                        TextInfo elem = buildViewInfoFor(SydalioCore.this, internalKey.getTitleKey(), viewText, view);
                                        strings.add(elem);
                                    }
                                }
                                // The condensed title goes through the same reflective path but
                                // reads mTitleCondensed, and it is stored under the condensed key.
                                if(internalKey.getTitleCondensedKey() != null) {
                                    String viewText = null;
                                    try {
                                        Field Ftitle = view.getClass().getDeclaredField("mItemData");
                                        Ftitle.setAccessible(true);
                                        Object gTitle = Ftitle.get(view);
                                        Field FinnerTitle = gTitle.getClass().getDeclaredField("mTitleCondensed");
                                        FinnerTitle.setAccessible(true);
                                        viewText = FinnerTitle.get(gTitle).toString();
                                    } catch (Exception e) {

                                    }
                                    if(viewText != null) {
                                        TextInfo elem = buildViewInfoFor(SydalioCore.this, internalKey.getTitleCondensedKey(), viewText, view);
                                        strings.add(elem);
                                    }
                                }

                            }
                        }catch(Exception e){

                        }
                    }

                    // Unlike the other menu cases, this branch adds no entries; it only sets the
                    // text key tag on each item's title view so that later reads of that view find
                    // a key.
                    if(view instanceof NavigationMenuView){
                        try {
                            NavigationMenuView menuView = (NavigationMenuView) view;
                            NavigationView navigationView = (NavigationView) menuView.getParent();
                            Menu menu = navigationView.getMenu();
                            List menuItems = getMenuItems(SydalioCore.this, menu);
                            // Holders are paired with menu items by position: each holder whose
                            // layout is a NavigationMenuItemView or a TextView consumes the next
                            // item from the front of the list. For example, three such holders
                            // take items 0, 1 and 2 in that order.
                            for (int n = 0; n < menuView.getChildCount(); n++) {
                                RecyclerView.ViewHolder holder = ((NavigationMenuView) view).findViewHolderForAdapterPosition(n);

                                // A child with no holder is skipped without consuming a menu item,
                                // so the pairing only moves forward for holders that exist.
                                if (holder == null) continue;

                                View menuItemLayout = holder.itemView;

                                TextView menuTitle = null;
                                MenuItem menuItem = null;

                                if (menuItemLayout instanceof NavigationMenuItemView) {
                                    menuItem = (MenuItem) menuItems.remove(0);

                                    // If the item layout has several TextView children, the last
                                    // one found becomes the title view.
                                    for (int i = 0; i < ((NavigationMenuItemView) menuItemLayout).getChildCount(); i++) {
                                        View v = ((NavigationMenuItemView) menuItemLayout).getChildAt(i);
                                        if(v instanceof TextView) {
                                            menuTitle = (TextView)v;
                                        }
                                    }
                                } else if (menuItemLayout instanceof TextView) {
                                    menuTitle = (TextView)menuItemLayout;
                                    menuItem = (MenuItem) menuItems.remove(0);
                                }

                                if (menuTitle != null && menuItem != null) {
                                    int menuItemId = menuItem.getItemId();
                                    String viewKey = getResources2(SydalioCore.this).getResourceEntryName(menuItemId);
                                    DialogPreferences internalKey  = DeviceInfo2.menuKeys.find(viewKey);
                                    // Any exception here, such as a missing key entry or running
                                    // out of menu items, ends the rest of the menu pass through
                                    // the empty catch below.
                                    menuTitle.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, internalKey.getTitleKey());
                                }
                            }
                        }catch(Exception e){

                        }

                    }

                    // Bottom navigation items keep their labels in the private fields mLargeLabel
                    // and mSmallLabel, which are mapped to the title key and the condensed title
                    // key respectively.
                    if(view.getClass().getSimpleName().equals("BottomNavigationItemView")){
                        try{
                            DialogPreferences internalKey;
                            String viewKey = getResources2(SydalioCore.this).getResourceEntryName(view.getId());
                            internalKey = DeviceInfo2.menuKeys.find(viewKey);

                            if (internalKey != null){
                                if(internalKey.getTitleKey() != null) {
                                    String viewText = null;
                                    try {
                                        Field Ftitle = view.getClass().getDeclaredField("mLargeLabel");
                                        Ftitle.setAccessible(true);
                                        viewText = ((TextView)Ftitle.get(view)).getText().toString();
                                    } catch (Exception e) {

                                    }
                                    if(viewText != null) {
                                        TextInfo elem = buildViewInfoFor(SydalioCore.this, internalKey.getTitleKey(), viewText, view);
                                        strings.add(elem);
                                    }
                                }
                                if(internalKey.getTitleCondensedKey() != null) {
                                    String viewText = null;
                                    try {
                                        Field Ftitle = view.getClass().getDeclaredField("mSmallLabel");
                                        Ftitle.setAccessible(true);
                                        viewText = ((TextView)Ftitle.get(view)).getText().toString();
                                    } catch (Exception e) {

                                    }
                                    if(viewText != null) {
                                        TextInfo elem = buildViewInfoFor(SydalioCore.this, internalKey.getTitleCondensedKey(), viewText, view);
                                        strings.add(elem);
                                    }
                                }
                            }
                        }catch(Exception e){

                        }
                    }

                }
            });

            return strings;
        } catch (Exception e) {
            Logger.error("Exception while collecting strings : %s", e);
            return strings;
        }
    }
    public static List getMenuItems(SydalioCore core, Menu menu) {
        return core.collectMenuItems(menu);
    }

    public static synchronized SydalioCore getInstance() {
        if (instance == null) {
            instance = new SydalioCore();
        }
        return instance;
    }

    public static List getLanguageList(SydalioCore core, List list) {
        return core.buildLanguageList(list);
    }


    /**
     * Builds the list in priority order: the given languages after normalization, then the
     * configured language, the system language and the base language, each added only if it is not
     * already present.
     */
    private List<String> buildLanguageList(List<String> knownLanguages) {
        final List<String> langs = new ArrayList<String>();
        if(knownLanguages != null && knownLanguages.size()>0) {
            for(String lang : knownLanguages){
                langs.add(DeviceInfo2.normalizeLanguage(lang));
            }
        }
        String l = config.language;

        if(!langs.contains(l)) {
            langs.add(l);
        }

        if (!langs.contains(DeviceInfo2.systemLanguage)) {
            langs.add(DeviceInfo2.systemLanguage);
        }
        if (!langs.contains(DeviceInfo2.baseLanguage)) {
            langs.add(DeviceInfo2.baseLanguage);
        }

        // Add the base language of every regional language as a fallback
        final List<String> fallbacks = new ArrayList<String>();
        // For every tag with a dash, the part before the first dash is appended unless it is
        // already listed. For example, if langs is [fr-CA, en], fr is added after en.
        for (String lang : langs) {
            // zh-Hant-HK first adds zh-Hant, or the value mapped for zh-Hant in languageFallbacks,
            // and then also gets zh through the dash rule below.
            if (lang.equals("zh-Hant-HK")) {
                String fallback = "zh-Hant";
                if (DeviceInfo2.languageFallbacks.containsKey("zh-Hant")) {
                    fallback = DeviceInfo2.languageFallbacks.get("zh-Hant");
                }
                if (!fallbacks.contains(fallback)) {
                    fallbacks.add(fallback);
                }
            }
            int index = lang.indexOf("-");
            if (index > 0) {
                String fallback = lang.substring(0, index);
                if (!langs.contains(fallback) && !fallbacks.contains(fallback)) {
                    fallbacks.add(fallback);
                }
            }
        }
        // Fallbacks are appended after all explicit languages, so a regional language is always
        // tried before its base.
        langs.addAll(fallbacks);

        // When not offline, only languages that the config reports as available are kept, in the
        // same order; in offline mode the full list is returned unfiltered.
        if (!isOffline()) {
            final List<String> availableLangs = new ArrayList<String>();
            for (String lang : langs) {
                if (config.hasLanguage(lang)) {
                    availableLangs.add(lang);
                }
            }
            return availableLangs;
        }
        return langs;

    }

    public static Context getContext(SydalioCore core) {
        return core.context;
    }
    /**
     * The preference is typed as Object, so the two setters are looked up by reflection. A class
     * without setSummaryOn or setSummaryOff taking a CharSequence throws NoSuchMethodException to
     * the caller, and only if the matching key is non-null.
     */
    private void applySummaries(Object pref, DialogPreferences def) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (def.getSummaryOnKey() != null) {
            pref.getClass().getMethod("setSummaryOn", CharSequence.class).invoke(pref,translateKey(def.getSummaryOnKey(),null));
        }
        if (def.getSummaryOffKey() != null) {
            pref.getClass().getMethod("setSummaryOff", CharSequence.class).invoke(pref, translateKey(def.getSummaryOffKey(), null));
        }
    }

    /**
     * Joins all titles depth-first with no separator, so a submenu's titles appear right after its
     * parent item's title.
     */
    private String getMenuTitles(Menu menu){
        int size = menu.size();
        String menuTitles = "";
        for (int i=0; i <size; i++){
            MenuItem item = menu.getItem(i);
            menuTitles += item.getTitle();
            if(item.hasSubMenu()){
                menuTitles += getMenuTitles(item.getSubMenu());
            }
        }
        return menuTitles;
    }

    private int getDialogRequestCode() {
        return 2002;
    }

    public static String getSdkVersion(){
        return Logger.getVersion();
    }

    /**
     * Returns whatever fillMissingLocalStrings returns for the given instance.
     */
    public static boolean isActive(SydalioCore core) {
        return core.fillMissingLocalStrings();
    }

    public static void flushPendingUpdates(SydalioCore core) {
        core.removeStatusOverlay();
    }

    /**
     * A positive id is used directly; otherwise the key is looked up as a string resource name in
     * the app package, where 0 means not found. A lookup failure or any exception returns the key
     * itself.
     */
    private String getStringLocal(String key, int id){
        // Extra debug output is written only for this one key.
        if(key.equals("mealSwap.error.chatText"))
            logDebugState("getStringLocal", "1243");
        String value;
        try {
            int tempId;
            if( id > 0) {
                tempId = id;
            } else {
                tempId = resources.getIdentifier(key,"string", context.getPackageName());
            }

            if(tempId > 0)
                value = resources.getString(tempId);
            else
                value = key;
        } catch(Exception e){
            value = key;
        }
        if(key.equals("mealSwap.error.chatText"))
            Logger.debug("getStringLocal returning: " + value);
        return value;
    }

    public static void reloadLocalStrings(SydalioCore core) {
        core.showIssueOverlay();
    }

    public static void refreshViews(SydalioCore core) {
        core.removeIssueOverlay();
    }

    public static void refreshState(SydalioCore core) {
        core.saveLastMau();
    }


  public static Config networkHelper;
  public boolean overlayShown = false;
  public boolean logGetString = false;

  /**
   * Synchronized, so concurrent calls run one at a time, and the initialized2 guard then lets only
   * the first finish unless reinitialization is allowed.
   */
  private synchronized void initialize(Context appContext) {
    Logger.debug("Sydalio _init");

    if (initialized2 && !DeviceInfo2.isReinitAllowed()) {
      Logger.warn("Sydalio.init called twice.");
      return;
    }

    core = new DeviceInfo2(appContext);

    // Captures interceptors that are already registered so they survive the rebuild; the four SDK
    // interceptors are added ahead of them.
    List<Interceptor> viewPumpInterceptors = ViewPump.get().interceptors();

    ViewPump.Builder builder = ViewPump.builder()
            .addInterceptor(new InflateInterceptor())
            .addInterceptor(new PostInflateInterceptor())
            .addInterceptor(new GuidePagerAdapter())
            .addInterceptor(new WidgetInterceptor());
    for (int i = 0; i < viewPumpInterceptors.size(); i++) {
      builder.addInterceptor(viewPumpInterceptors.get(i));
    }

    ViewPump.init(builder.build());

    // Sets enabled to the inverse of autoMode only when the two currently match; for example,
    // autoMode true and isEnabled() true leads to setEnabled(false).
    if (autoMode != isEnabled()) {
      setEnabled(!autoMode);
    }

    Logger.info("Version: %s", Sydalio.getVersion());

    allowedHosts = new ArrayList<String>();
    allowedHosts.add("alpha-host.example");
    allowedHosts.add("beta-host.example");

    // Both timers exist only from here on, so queueMissingTranslations called before initialize
    // would find timer null.
    timer = new MissingTranslationTimer(10 * 1000, this); // -> 10 Sec
    activityTimer = new ActivityCountdown(5 * 1000, this); // -> 5 Sec

    pluralNames = new HashMap<PluralRule, String>();
    pluralNames.put(Sydalio.PluralRule.Zero, "zero");
    pluralNames.put(PluralRule.One, "one");
    pluralNames.put(PluralRule.Two, "two");
    pluralNames.put(PluralRule.Few, "few");
    pluralNames.put(PluralRule.Many, "many");
    pluralNames.put(PluralRule.Other, "other");

    // Uses the context field, not the appContext parameter, so debugging is turned on only when
    // that field is already set and the app is flagged debuggable.
    if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      Runnable r = new Runnable() {
        @Override
        public void run() {
          WebView.setWebContentsDebuggingEnabled(true);
        }
      };
      postDelayedOnMain(r, 0L);
    }


    // initialize log level
    try{
      // If the context field is null this throws, and the catch only logs verbosely, leaving the
      // log level unchanged.
      Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
      if (metaData != null) {
        String message = metaData.getString("SydalioLogLevel");
        if (message != null) {
          Logger.info("Sydalio Setting found: %s value: %s", "SydalioLogLevel",message);
        }
        // Called with null when the entry is missing.
        Logger.setLogLevel(message);
      }
    }catch (Exception e){
      Logger.verbose("Error getting loglevel. %s", e.getMessage());
    }

    Logger.verbose("LogLevel: %d", Logger.getLogLevel());


    // Reopens the database with the context field; the translateKey probe that follows uses it.
    config = new SydalioDatabase(context);

    // check if database was opened
    translateKey("Sydalio_DBTest_1337", null);

    if(DeviceInfo2.getPluginModules() != null ){
      for(PluginModule cm : DeviceInfo2.getPluginModules()){
        Logger.info("Plugin version: %s Module: '%s'", cm.version, cm.module );
      }

      if(!DeviceInfo2.pluginVersionsMatch() || !DeviceInfo2.sdkVersionMatches()){
        Logger.warn("All Modules should use the same Sydalio plugin version!");
      }
    }

    // Repeats the check above, so when plugin modules exist a mismatch logs both warnings.
    if(!DeviceInfo2.pluginVersionsMatch() || !DeviceInfo2.sdkVersionMatches()){
      Logger.warn("Sydalio SDK version and Sydalio plugin version should be equal!");
    }

    // When the database is valid but autoMode is false, neither branch runs, and pendingKeys,
    // requestedKeys and appKey stay null.
    if(config.isValid && autoMode) {

      // Pauses according to isInDraftMode() before any of the manifest flags are read.
      setPaused(isInDraftMode());


      pendingKeys = new ArrayList<String>();
      pendingKeys.add("main");
      requestedKeys = new ArrayList<String>();

      // Looks up the initial value by application id first and falls back to the package name when
      // that gives null.
      appKey = DeviceInfo2.getInitialValue(DeviceInfo2.getApplicationId());

      if(appKey == null) {
        appKey = DeviceInfo2.getInitialValue(appContext.getApplicationContext().getPackageName());
      }

      // Strings are uploaded only with a connected debugger or in draft mode
      if(!isOffline() && !DeviceInfo2.isDebugMode())
        Logger.info("Strings will NOT be uploaded. Neither the debugger is connected nor the app is in draft mode!");




      Logger.debug("App is in debug mode: %s", DeviceInfo2.isDebugMode());
      Logger.debug("App is in showIdMode: %s", showIdMode);
      Logger.debug("App is in draftMode: %s", draftMode);

      // Splits on commas, trims and skips duplicates; for example "main, menu ,menu" yields [main,
      // menu], while "a,,b" adds an empty group once.
      try{
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
          String message = metaData.getString("SydalioUpdateGroups");
          if (message != null && message.length() > 0) {
            String[] elements = message.split(",");
            for (String element : elements) {
              String cleaned = element.trim();
              if (!pendingKeys.contains(cleaned)) {
                pendingKeys.add(cleaned);
              }
            }
            Logger.info("Sydalio Setting found: %s value: %s", "SydalioUpdateGroups",message);
          }
        }
      }catch (Exception e){
        Logger.verbose("Error trying to read SydalioUpdateGroups. %s", e.getMessage());
      }

      // Same parsing as the groups, but the list starts empty; "de, fr" gives [de, fr].
      try{
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
          String message = metaData.getString("SydalioUpdateLanguages");
          if (message != null && message.length() > 0) {
            String[] elements = message.split(",");
            for (String element : elements) {
              String cleaned = element.trim();
              if (!requestedKeys.contains(cleaned)) {
                requestedKeys.add(cleaned);
              }
            }
            Logger.info("Sydalio Setting found: %s value: %s", "SydalioUpdateLanguages",message);
          }
        }
      }catch (Exception e){
        Logger.verbose("Error trying to read SydalioUpdateLanguages. %s", e.getMessage());
      }


      // Restores the language before host and feature flags are read.
      restoreLanguage();



      String defaultHost = CDN_URL;
      baseUrl = defaultHost;
      try{
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
          String message = metaData.getString("SydalioHost");
          if (message != null) {
            Logger.info("Sydalio Setting found: %s value: %s", "SydalioHost",message);
            baseUrl = message;
          }
        }
      }catch (Exception e){
        baseUrl = defaultHost;
      }

      try{
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
          String message = metaData.getString("SydalioProxyHost");
          if (message != null) {
            Logger.info("Sydalio Setting found: %s value: %s", "SydalioProxyHost",message);
            customUrl = message;
          }
        }
      }catch (Exception e){
        customUrl = null;
      }

      // getBoolean returns false for a missing key, so an absent entry still resets active to
      // false. Only NameNotFoundException is caught here, so any other exception leaves
      // initialize.
      try{
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
          Boolean message = metaData.getBoolean("SydalioTranslateWebViews");
          if (message != active) {
            active = message;
            Logger.info("Sydalio Setting found: %s value: %s", "SydalioTranslateWebViews",active);
          }
        }
      }catch (PackageManager.NameNotFoundException e){
      }

      try{
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
          Boolean message = metaData.getBoolean("SydalioListenOnLayoutChange");
          if (message != checked) {
            checked = message;
            Logger.info("Sydalio Setting found: %s value: %s", "SydalioListenOnLayoutChange",checked);
          }
        }
      }catch (Exception e){
      }


      try{
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
          Boolean message = metaData.getBoolean("SydalioLogGetString");
          if (message != logGetString) {
            logGetString = message;
            Logger.info("Sydalio Setting found: %s value: %s", "SydalioLogGetString",logGetString);
          }
        }
      }catch (Exception e){
      }

      try{
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
          Boolean message = metaData.getBoolean("SydalioLogPrintError");
          // The print-error setting is changed only when it differs from the Logger's current
          // value.
          if (message != Logger.isPrintError()) {
            Logger.info("Sydalio Setting found: %s value: %s", "SydalioLogPrintError",message);
            Logger.setPrintError(message);
          }
        }
      }catch (Exception e){}

      // The containsKey guard means canInitialize and collectEnabled change only when the key
      // exists, unlike the earlier getBoolean reads, which default to false.
      try {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (appInfo.metaData != null && appInfo.metaData.containsKey("SydalioInitialUpdate")) {
          Boolean message = appInfo.metaData.getBoolean("SydalioInitialUpdate");
          Logger.info("Sydalio Setting found: %s value: %s", "SydalioInitialUpdate", message);
          canInitialize = message;
        }
      } catch (Exception e) {
      }

      try {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (appInfo.metaData != null && appInfo.metaData.containsKey("SydalioDraftModeEnabled")) {
          Boolean message = appInfo.metaData.getBoolean("SydalioDraftModeEnabled");
          Logger.info("Sydalio Setting found: %s value: %s", "SydalioDraftModeEnabled", message);
          collectEnabled = message;
        }
      } catch (Exception e) {
      }
      // React Native or Flutter apps without native integration get debugLogging forced to true,
      // and the manifest skip flag is not read for them.
      if (!DeviceInfo2.hasNativeIntegration() && (DeviceInfo2.isReactNative() || DeviceInfo2.isFlutter())) {
        debugLogging = true;

        Logger.info("Skipping allow strings because vanilla React Native or Flutter app");
      } else {
        try {
          Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
          if (metaData != null) {
            Boolean message = metaData.getBoolean("SydalioSkipAllowStrings");
            if (message != debugLogging) {
              debugLogging = message;
              Logger.info("Sydalio Setting found: %s value: %s", "SydalioSkipAllowStrings", message);
            }
          }
        } catch (Exception e) {
        }
      }

      Logger.debug("Current Language: %s", DeviceInfo2.currentLanguage);

      // SydalioInitialUpdate (on unless the manifest turns it off): fetch the update groups at start.
      if (canInitialize) {
        syncTranslations(null, null, null);
      }

    } else if(!config.isValid ) {
      // An invalid database posts the overlay on whatever context is current, and the rest of the
      // setup is skipped.
      postShowOverlay(DeviceInfo2.getCurrentContext());
    }


    // Gesture initialization

    // Instantiate the listener
    if(DeviceInfo2.isVerticalOrientation()) {
      // Chooses the detector argument by orientation: 1 when vertical, 2 otherwise.
      listeners.add(new SwipeGestureDetector(1));
    } else {
      listeners.add(new SwipeGestureDetector(2));
    }
    //set a new Callback
    callbacks.add(new ActionCallback<Object>() {
      @Override
      public void onResult(Object o) {
        Logger.verbose("Executing gesture callback - toggleOverlay");
        toggleOverlay(SydalioCore.this);
      }
    });

    Logger.debug("_init done");
    // Set only after every step has succeeded, so an exception that escapes earlier leaves it
    // false and a later call runs the whole setup again.
    initialized2 = true;

  }

  /**
   * Relies on the resources field being set. A last extraction error of NO_MEMORY_LEFT gives a
   * cancelable dialog with an OK button; any other state gives a non-cancelable dialog with no
   * button.
   */
  private void showNotInitializedDialog(final Context context, final int count){
    Logger.verbose("showNotInitializedError called, count: " + count);
    AlertDialog.Builder dialog;

    if(context != null) {
      dialog = new AlertDialog.Builder(context);

      if (TarExtractor.lastError == TarExtractor.ErrorCode.NO_MEMORY_LEFT) {
        dialog.setCancelable(true);
        dialog.setMessage(resources.getString(R.string.ID_SYDALIO_SETTINGS_FILE_MEMORY_ERROR));
        dialog.setTitle(resources.getString(R.string.ID_SYDALIO_TITLE_NOT_ENOUGH_SPACE));
        dialog.setPositiveButton("OK", null);
      } else {
        dialog.setCancelable(false);
        dialog.setMessage(resources.getString(R.string.ID_SYDALIO_SETTINGS_FILE_OUTDATED));
        dialog.setTitle(resources.getString(R.string.ID_SYDALIO_TITLE_ERROR));
      }

      dialog.show();
    }else{
      Logger.error("Failed to show error dialog! count: " + count);
        //try again
      if(count <= 3){
        postDelayedOnMain(new Runnable() {
          @Override
          public void run() {
            showNotInitializedErrorFor(SydalioCore.this, DeviceInfo2.getCurrentContext(), count+1);
          }
        }, 2L);
      }
    }
  }


  /**
   * Returns the initialized field, the same field that setDraftModeActive writes.
   */
  public static boolean getDraftModeActive(SydalioCore system) {
    return system.initialized;
  }

  public static boolean getShowIdMode(SydalioCore system) {
    return system.showIdMode;
  }

  /**
   * TextViews are handled directly; any other view must have a public setHint(CharSequence), and a
   * failure to find or call it is logged rather than thrown.
   */
  public static void setHintCompat(View v, CharSequence text) {
    if (v instanceof TextView) {
      ((TextView) v).setHint(text);
      return;
    }

    try {
      Method method = v.getClass().getMethod("setHint", new Class[] { CharSequence.class });
      method.invoke(v, new Object[] { text });
    } catch (Exception e) {
      Logger.error("Sydalio: SetHint error (1). Contact support and/or use @NoSydalio for your class" );
    }
  }

  /**
   * Does nothing when no entries resource name is set; otherwise calls a public
   * setEntries(CharSequence[]) by reflection, and reflection errors go to the caller.
   */
  private void applyEntries(Object pref, DialogPreferences language)
          throws NoSuchMethodException, InvocationTargetException,
          IllegalAccessException {
    if (language.getEntriesResName() != null) {
      Method m = pref.getClass().getMethod("setEntries",
              new Class[] { CharSequence[].class });
      m.invoke(pref, new Object[] { getStringArrayByName(language.getEntriesResName()) });
    }
  }

  public static Resources getResources2(SydalioCore system) {
    return system.resources;
  }

  /**
   * Pre-order depth-first walk: the action runs on a parent before its children, and recursion
   * depth equals the depth of the view tree; showId is only passed down.
   */
  private void forEachView(View view, boolean showId, ActionCallback<View> action) {
    action.onResult(view);
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        View child = viewGroup.getChildAt(i);
        forEachView(child, showId, action);
      }
    }
  }

  /**
   * A null or empty tag logs an error and returns without ever calling action.
   */
  private void captureScreenshotNoCheck(final String screenTag, final List<String> detectedStrings, final boolean activityTracker,
                                        final String activityTrackerTag, final ActionCallback<Boolean> action){

    Logger.verbose("captureScreenshotNoCheck called with parameters screenTag: %s", screenTag);

    if(screenTag == null || screenTag.isEmpty()){
      Logger.error("No tag supplied! Supply a screen tag to upload a screenshot.");
      return;
    }

    // If not called on main thread we fetch our root views on main before proceeding
    if(Looper.getMainLooper().getThread() != Thread.currentThread()){
      postDelayedOnMain(new Runnable() {
        @Override
        public void run() {
          captureScreenshotFor(SydalioCore.this, DeviceInfo2.getRootViews(), screenTag, detectedStrings, activityTracker, activityTrackerTag, action);
        }
      }, 0L);

      return;
    }else{
      captureScreenshotOfViews(DeviceInfo2.getRootViews(), screenTag, detectedStrings, activityTracker, activityTrackerTag, action);
    }

  }

  public static boolean isTranslationsEnabled() {
    return debugEnabled;
  }

  public static boolean setTranslationsEnabled(boolean enable) {
    debugEnabled = enable;
    return enable;
  }

  public static void initializeFor(SydalioCore system, Context context){
    system.initialize(context);
  }

  public static boolean toggleOverlay(SydalioCore system){
    return system.handleOverlayToggle();
  }

  public static List getUpdateGroups(SydalioCore system){
    return system.pendingKeys;
  }

  public static List getUpdateLanguages(SydalioCore system){
    return system.requestedKeys;
  }

  public static void captureScreenshotFor(SydalioCore system, List views,
                                   String screenTag, List detectedStrings, boolean activityTracker, String activityTrackerTag,
                                   ActionCallback action){
    system.captureScreenshotOfViews(views, screenTag, detectedStrings, activityTracker, activityTrackerTag, action);
  }

  public static void sendTranslationsFor(SydalioCore system, List missingKeys, List missingValues, String language, ResultCallback callback){
    system.updateTranslations(missingKeys, missingValues, language, callback);
  }

  public static boolean checkExcludedHost(SydalioCore system, String libraryUrl){
    return system.isExcludedHost(libraryUrl);
  }

  public static void storeValueFor(SydalioCore system, String key, String value){
    system.reportIssue(key, value);
  }

  public static ActivityCountdown getUpdateTimer(SydalioCore system){
    return system.activityTimer;
  }

  /**
   * Returns the live map rather than a copy, and callers synchronize on it.
   */
  public static HashMap<String, HashMap<String, String>> getMissingTranslations(SydalioCore system){
    return system.translations;
  }

  public static TextInfo buildViewInfoFor(SydalioCore system, String key, final String value, final View view){
    return system.buildViewInfo(key, value, view);
  }

  public static void setDebugModeFor(SydalioCore system, boolean flag){
    system.setPaused(flag);
  }

  public static SydalioDatabase getDatabase(SydalioCore system){
    return system.config;
  }

  public static void runDelayed(SydalioCore system, final Runnable r, long ms){
    system.postDelayedOnMain(r, ms);
  }

  public static void showNotInitializedErrorFor(SydalioCore system, final Context currentContext, final int count){
    system.showNotInitializedDialog(currentContext, count);
  }

  public static String getHost2(SydalioCore system){
    return system.baseUrl;
  }

  public static boolean setDraftModeActive(SydalioCore system, boolean flag) {
    system.initialized = flag;
    return flag;
  }

  /**
   * Persists the isOffline() result under DRAFT_MODE_KEY; commit writes synchronously, unlike the
   * apply used in saveLastMau.
   */
  private void saveDraftMode(){
    boolean inDraftMode = isOffline();
    SharedPreferences.Editor editor = DeviceInfo2.preferences.edit();
    editor.putBoolean(DRAFT_MODE_KEY, inDraftMode);
    editor.commit();

  }

  /**
   * Checks the database for the text argument, not the key, and also requires a non-null result
   * from getTranslatedString.
   */
  private boolean hasTranslation(String key, final String text) {
    return (config.hasEntry(text) && getTranslatedString(key, -1, text, false) != null);
  }

  /**
   * Stores the current epoch time in milliseconds; apply writes in the background.
   */
  private void saveLastMau() {
    long currentTimeInMsec = System.currentTimeMillis();
    SharedPreferences.Editor editor = DeviceInfo2.preferences.edit();
    editor.putLong("SydalioLastMAU", currentTimeInMsec);
    editor.apply();
  }



  /**
   * Synchronized with the active2 flag, so only the first call starts a countdown; cancel then
   * start restarts the full 10-second wait.
   */
  private synchronized boolean queueMissingTranslations(){
    Logger.debug("Queue send missing Translations.");
    if(active2){
      Logger.verbose("Already queued...");
      return false;
    }
    active2 = true;

    timer.cancel();
    timer.start();

    return true;
  }


  /**
   * Going to the background removes the status overlay.
   */
  private void onEnteredBackground() {
    Logger.verbose("onEnteredBackGround");
    removeStatusOverlay();
  }

  private void onEnteredForeground() {
    Logger.verbose("onEnteredForeGround");
  }

  /**
   * Packs on-screen position and size; a view at (40, 120) measuring 200 by 50 gives
   * TextInfo(tag, text, 40, 120, 200, 50). Before layout, width and height are 0.
   */
  private TextInfo buildViewInfo(String tag, final String text, final View view ){
    int[] coordinates = new int[2];
    view.getLocationOnScreen(coordinates);

    TextInfo viewInfo = new TextInfo(tag, text,
            coordinates[0], coordinates[1],
            view.getWidth(), view.getHeight());

    return viewInfo;
  }

    public boolean flagged = false;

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
                final String hmac = DeviceInfo2.computeHmac(timestamp + urlParameters + timestamp, getDatabase(SydalioCore.this).apiSecret);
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
        return DeviceInfo2.preferences.getBoolean("isInDraftMode", false);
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
        return DeviceInfo2.preferences.getBoolean("SydalioIsEnabled", true);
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
    /**
     * Outer map keyed by String, each value an inner String-to-String map; the field is final, so
     * the same map instance lasts for the object's lifetime and only its contents change.
     */
    public final HashMap<String, HashMap<String, String>> stringTables = new HashMap<>();
    public boolean hasAppChangedOneTime = false;
    public SydalioDatabase config1 = new SydalioDatabase(null);

    /**
     * Default base URL; uploadScreen builds its endpoint from getHost2, not from this field.
     */
    public String host1 = "https://sdkapicdn.sydalio.com";
    public String host2 = null;

    /**
     * Returns at once, because the work runs on a newly created single-thread executor that keeps
     * JSON building and network IO off the caller's thread. callbackReference receives true only
     * for an HTTP 200 response.
     */
    private void uploadScreen(final String screenTag, final List<TextInfo> stringPositions, ScreenshotData screenshotData, boolean draftMode, ActionCallback<Boolean> callbackReference)
    {
        Logger.info("uploadScreen called with parameters screenTag: %s, screenshotData: %s", screenTag, screenshotData);

        Executors.newSingleThreadExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                SydalioCore owner = SydalioCore.this;

                // screenshotData must also be non-null, since its width, height and imageData are
                // read below.
                if (owner != null && screenTag != null && stringPositions != null)
                {
                    // Multipart boundary, made distinct per call by the current millisecond, e.g.
                    // "***12345***"; the same value goes in the Content-Type header and in every
                    // part separator.
                    String b = "***" + System.currentTimeMillis() + "***";

                    HashMap<String, Object> params = new HashMap<>();

                    String host = SydalioCore.getHost2(owner);

                    params.put("stringPositions", stringPositions);
                    params.put("screenTag", screenTag);
                    // OCR is requested only outside ID mode, and then only when auto OCR is on or
                    // the upload is a draft.
                    params.put("useOCR", !SydalioCore.getShowIdMode(owner) && (SydalioCore.isAutoOcr(owner) || draftMode));

                    params.put("deviceModel", DeviceInfo2.model);
                    params.put("platform", DeviceInfo2.platform);
                    // In ID mode the operating system string carries a marker suffix.
                    params.put("operatingSystem", DeviceInfo2.osVersion + (SydalioCore.getShowIdMode(owner) ? " - [Sydalio ID Mode]" : ""));
                    params.put("bundleVersion", DeviceInfo2.bundleVersion);

                    String appLanguage = DeviceInfo2.language;

                    // Fallback chain for the reported language: the full device language, then for
                    // "zh-Hant-HK" the "zh-Hant" tag or its alias, then languageShort, then the
                    // database default. Each step is tried only when the database lacks the one
                    // before. For example, a "zh-Hant-HK" device with no HK entry but a stored
                    // alias for "zh-Hant" reports that alias.
                    if (!SydalioCore.getDatabase(owner).hasLanguage(appLanguage))
                    {
                        if (DeviceInfo2.language.equals("zh-Hant-HK"))
                        {
                            appLanguage = "zh-Hant";

                            if (DeviceInfo2.languageAliases.containsKey("zh-Hant"))
                            {
                                appLanguage = DeviceInfo2.languageAliases.get("zh-Hant");
                            }
                        }
                        // Checked again because the zh-Hant substitution may not have found a
                        // stored language; for other languages this repeats the first check.
                        if (!SydalioCore.getDatabase(owner).hasLanguage(appLanguage))
                        {
                            appLanguage = DeviceInfo2.languageShort;

                            if (!SydalioCore.getDatabase(owner).hasLanguage(appLanguage))
                            {
                                // Last fallback, used without checking whether the database holds
                                // it.
                                appLanguage = SydalioCore.getDatabase(owner).defaultLanguage;
                            }
                        }
                    }

                    params.put("deviceLanguageLong", appLanguage);
                    params.put("width", screenshotData.width);
                    params.put("height", screenshotData.height);

                    String url = host + "/v3/mobile-apps/sdk/" + SydalioCore.getDatabase(owner).appId + "/uploadScreenshot";

                    JSONObject json = new JSONObject();

                    // Lists become JSON arrays and other values are put as they are; a
                    // JSONException is logged and only that key is left out.
                    for (String key : params.keySet())
                    {
                        try
                        {
                            if (params.get(key) instanceof List)
                            {
                                JSONArray arr = new JSONArray();
                                for (Object elm : (List) params.get(key))
                                {
                                    // Strings go in unchanged, TextInfo entries become
                                    // objects, and any other element type is dropped.
                                    if (elm instanceof String)
                                        arr.put(elm);
                                    else if (elm instanceof TextInfo)
                                    {
                                        JSONObject stringInfoJSon = new JSONObject();

                                        TextInfo stringInfo = ((TextInfo)elm);

                                        // The key is sent when present and otherwise the non-empty
                                        // visible text, so each entry has key or text (or neither)
                                        // plus the view's position and size.
                                        if (stringInfo.key != null && !stringInfo.key.isEmpty())
                                            stringInfoJSon.put("key", stringInfo.key);
                                        stringInfoJSon.put("x", stringInfo.x);
                                        stringInfoJSon.put("y", stringInfo.y);
                                        stringInfoJSon.put("width", stringInfo.width);
                                        stringInfoJSon.put("height", stringInfo.height);
                                        if ( ((stringInfo.key == null) || stringInfo.key.isEmpty())  && !stringInfo.value.isEmpty() )
                                            stringInfoJSon.put("text", stringInfo.value);

                                        arr.put(stringInfoJSon);
                                    }
                                }
                                json.put(key, arr);
                            }
                            else
                                json.put(key, (Object) params.get(key));
                        }
                        catch (JSONException e)
                        {
                            Logger.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                        }
                    }

                    Logger.info("params as JSON : %s", json );

                    // Seconds since the epoch, e.g. 12345678 ms gives "12345"; the same string is
                    // sent in the timestamp header and wraps the JSON for signing.
                    final String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000L);
                    final String jsonParams = json.toString();
                    Logger.verbose("params as JSON : %s", jsonParams);
                    // The signed input is timestamp, JSON, timestamp, e.g. "12345{...}12345"; the
                    // stringBody part below writes exactly jsonParams, the same text that was
                    // signed.
                    final String stringToMac = timestamp + jsonParams + timestamp;
                    Logger.info("stringToMac : %s", stringToMac);
                    String hmac = DeviceInfo2.computeHmac(stringToMac, SydalioCore.getDatabase(owner).hmacKey);

                    boolean didSucceed = false;

                    HttpURLConnection conn = null;

                    try
                    {
                        // Open a HTTP connection to the URL
                        URL u = new URL(url);
                        conn = (HttpURLConnection) u.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("timestamp", timestamp);
                        conn.setRequestProperty("hmac", hmac);
                        conn.setDoOutput(true); // Allow Outputs
                        conn.setDoInput(true); // Allow Inputs
                        conn.setUseCaches(false); // Don't use a Cached Copy

                        // The boundary declared here must match the separators written into the
                        // body below.
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);

                        OutputStream outputStream = conn.getOutputStream();

                        // Body layout: a leading CRLF, a file part with the PNG bytes, a
                        // stringBody part with the JSON, then the closing boundary.
                        String content = "\r\n";
                        outputStream.write(content.getBytes());

                        content = "--" + b + "\r\n";
                        outputStream.write(content.getBytes());

                        content = "Content-Disposition: form-data; name=\"" + "file" + "\";filename=\"" + "screenshot.png" + "\"" + "\r\n";
                        outputStream.write(content.getBytes());

                        content = "Content-Type: " + "image/png" + "\r\n";
                        outputStream.write(content.getBytes());

                        // The length given here is the image byte count, written in the part
                        // headers before the raw bytes.
                        content = "Content-Length: " + screenshotData.imageData.length + "\r\n";
                        outputStream.write(content.getBytes());

                        content = "\r\n";
                        outputStream.write(content.getBytes());

                        // Raw image bytes follow the blank line that ends the part headers.
                        outputStream.write(screenshotData.imageData);

                        content = "\r\n";
                        outputStream.write(content.getBytes());

                        content = "--" + b + "\r\n";
                        outputStream.write(content.getBytes());

                        content = "Content-Disposition: form-data; name=\"" + "stringBody" + "\"" + "\r\n";
                        outputStream.write(content.getBytes());

                        content = "\r\n";
                        outputStream.write(content.getBytes());

                        outputStream.write(jsonParams.getBytes());

                        content = "\r\n";
                        outputStream.write(content.getBytes());

                        // The trailing "--" after the boundary marks the end of the multipart
                        // body.
                        content = "--" + b + "--\r\n";
                        outputStream.write(content.getBytes());

                        outputStream.flush();

                        // Reading the response code sends the request and waits for the reply.
                        int responseCode = conn.getResponseCode();
                        Logger.info("response code %s", responseCode);

                        // Only 200 counts as success; any other status reads the response body and
                        // logs its message field if the body parses as JSON.
                        if (responseCode == HttpURLConnection.HTTP_OK)
                            didSucceed = true;
                        else
                        {
                            InputStream errorStream = conn.getErrorStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : conn.getInputStream()));
                            String line;
                            StringBuilder response = new StringBuilder();
                            while ((line = br.readLine()) != null)
                                response.append(line);

                            String rawResponse = response.toString();

                            conn.disconnect();

                            JSONObject responseJson = null;

                            try
                            {
                                responseJson = new JSONObject(rawResponse);
                            }
                            catch (Exception e)
                            {
                                Logger.error("Error 166 - Exception while parsing response. (%s)", e.getLocalizedMessage(), e);
                            }

                            if (responseJson != null)
                            {
                                String errorMessage = null;

                                try
                                {
                                    // getString throws when there is no message field, so the log
                                    // below falls back to a placeholder text.
                                    errorMessage = responseJson.getString("message");
                                }
                                catch (JSONException e)
                                {
                                    Logger.info("Error doesn't contain a message. (%s)", rawResponse);
                                }

                                Logger.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d" , (errorMessage == null) ? "No message found" : errorMessage, responseCode);
                            }
                            else
                                Logger.error("Error 167 - Failed to parse json response. (%s)", rawResponse);
                        }

                        conn.disconnect();
                    }
                    catch (MalformedURLException e)
                    {
                        Logger.error("Error 169 - MalformedURLException %s", e, e);
                    }
                    catch (IOException e)
                    {
                        Logger.error("Error 170 - IOException %s", e, e);
                    }
                    catch (Exception e)
                    {
                        Logger.error("Error 171 - Exception %s", e, e);
                    }
                    finally
                    {
                        // Runs in finally so the callback learns the outcome even after an
                        // exception; didSucceed stays false on every error path.
                        if (callbackReference != null)
                            callbackReference.onResult(didSucceed);
                    }

                    return;
                }

                // Each of the three checks becomes a digit, 1 for present, e.g. "101" when
                // screenTag is null; the callback is not invoked on this path.
                Logger.warn("Uploading screen aborted. " + ("" + ((owner == null) ? 0 : 1) + ((screenTag == null) ? 0 : 1) + ((stringPositions == null) ? 0 : 1)));
            }
        });
    }

    /**
     * Returns true when no timestamp has been stored yet, since a missing preference reads as -1.
     * Otherwise the result is whether lastCalendar, set from the stored value, and newCalendar
     * differ in month or year.
     */
    private boolean shouldSendMau()
    {
        boolean firstCall = DeviceInfo2.preferences.getLong("SydalioLastMAU", -1) < 0;
        if (firstCall)
            return true;

        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(DeviceInfo2.preferences.getLong("SydalioLastMAU", -1));

        Calendar newCalendar = Calendar.getInstance();

        boolean differentMonth = lastCalendar.get(Calendar.MONTH ) != newCalendar.get(Calendar.MONTH) || lastCalendar.get(Calendar.YEAR) != newCalendar.get(Calendar.YEAR);

        Logger.info("should send Mau now month: %s last month: %s , result : %s", newCalendar.get(Calendar.MONTH), lastCalendar.get(Calendar.MONTH), differentMonth);

        return differentMonth;
    }
    public boolean overwritePositions = false;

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
                    captureScreenshotWithOption(screenTag, null, DeviceInfo2.shouldUploadImage(), new ActionCallback<Boolean>() {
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

            final ArrayList<TextInfo> stringPositions = new ArrayList<>();

            for (final View rootView : rootViews) {
                final List<TextInfo> newStringPositions = collectStrings(rootView);
                stringPositions.addAll(newStringPositions);
            }

            Logger.info("number of stringPositions found %s", stringPositions.size());

            //add keys if available
            if (keys != null) {
                for (final String key : keys) {
                    // An explicit key is added only when it is non-empty and isExcludedHost
                    // accepts it, paired with its value from translateKey.
                    if (key != null && !key.isEmpty() && isExcludedHost(key)) {
                        stringPositions.add(new TextInfo(key, translateKey(key, null)));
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
                            stringPositions.add(new TextInfo(key, value, x, y, width, height));
                        }
                    }
                } catch (JSONException e) {
                    Logger.error("Error Parsing string positions: %s - Error: %s", jsonPositions, e.toString());
                }
            }

            // Both branches call the same capture, so networkHelper makes no difference at this
            // step.
            ScreenshotData screenCapture;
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
    public ActivityCountdown activityCountdown;

    private String resolveString(String key, String defValue, int id) {

        // Turns on verbose tracing for this single key before any other check, so the early
        // returns below are traced as well.
        if(key != null) {
            if (key.equals("mealSwap.error.chatText")) {
                flagU = true;
                logDebugState("getString", "1277");
            }
        }

        if (key == null) {
            Logger.warn("A null key was used: " + defValue);
            return null;
        }
        if (showIdMode) {
            return key;
        }

        // The platform line separator is stripped before lookup; with a separator of "\n", the key
        // "a\nb" is looked up as "ab".
        String lineSep = System.getProperty("line.separator");
        if(lineSep!= null && key.contains(lineSep)) {
            key = key.replace(lineSep, "");
            Logger.warn("storeMissingEntry key %s contains a new line, this is not fully supported, please use single line keys", key);
        }
        if(key.isEmpty()) {
            return "";
        }
        // With translations disabled or autoMode off, the default value is ignored and only the
        // local lookup decides the result.
        if (!config.enabled || !autoMode) {
            return getStringLocal(key, id);
        } else {
            // Normalised to empty so the isEmpty and equals calls further down never receive null.
            if (defValue == null) {
                defValue = "";
            }
            String langTagDevice = DeviceInfo2.appLanguage;
            String deviceLanguage = DeviceInfo2.deviceLanguage;
            String baseLanguage = config.baseLanguage;

            String sydaLioValue = getTranslatedString(key, id, langTagDevice, false);
            if (sydaLioValue == null || sydaLioValue.isEmpty()) {
                // A missing zh-Hant-HK value is retried under zh-Hant, or under the code
                // languageMappings gives for zh-Hant when one exists.
                if(langTagDevice.equals("zh-Hant-HK")){
                    if(key.equals("mealSwap.error.chatText")){
                        Logger.verbose("SydalioHF value null, trying zh-Hant-HK");
                    }
                    String languageCode = DeviceInfo2.languageMappings.containsKey("zh-Hant") ?
                            DeviceInfo2.languageMappings.get("zh-Hant") : "zh-Hant";
                    sydaLioValue = getTranslatedString(key, id, languageCode, false);
                }
            }

            // The device language is only tried when it differs from the app language, so the same
            // tag is not looked up twice.
            if (!deviceLanguage.contentEquals(langTagDevice) && (sydaLioValue == null || sydaLioValue.isEmpty())) {
                if(key.equals("mealSwap.error.chatText")){
                    Logger.verbose("SydalioHF value null, trying deviceLanguage");
                }
                sydaLioValue = getTranslatedString(key, id, deviceLanguage, false);
            }

            // The base language is the last stored-translation attempt; any remaining null or
            // empty value moves on to bundled resources.
            if (sydaLioValue == null || sydaLioValue.isEmpty()) {
                if(key.equals("mealSwap.error.chatText")){
                    Logger.verbose("SydalioHF value null, trying baseLanguage");
                }
                sydaLioValue = getTranslatedString(key, id, baseLanguage, false);
            }

            // null means no entry at all was found, not even an empty one
            boolean foundRawSydalioValue = sydaLioValue == null;
            // Distinguishes a value that came from an Android string resource, even an empty one,
            // from the default or key fallback used below.
            boolean foundInResources = false;
            // A non-positive id means "look up by name"; getIdentifier returns 0 when no such
            // string exists, so getString is skipped. Any exception is swallowed and the default
            // value is used instead.
            if (sydaLioValue == null ||sydaLioValue.isEmpty()) {
                try {
                    if (id <= 0) {
                        id = resources.getIdentifier(key, "string", context.getPackageName());
                    }
                    if (id > 0) {
                        sydaLioValue = resources.getString(id);
                        foundInResources = true;
                    }
                } catch (Exception e) {}
                if(sydaLioValue == null || sydaLioValue.isEmpty()){
                    sydaLioValue = defValue;
                }

                // The key is reported as missing for the base language only when no stored entry
                // existed at all and the default is non-empty and equals the final value. Example:
                // key "title", no entry, no resource, default "Hello" stores ("title", "Hello").
                if(foundRawSydalioValue && !defValue.isEmpty() && defValue.equals(sydaLioValue)){
                    storeMissingEntry(baseLanguage, key, defValue);
                }
            }

            // With nothing from translations, resources or the default, the key itself is shown;
            // an empty string resource stays empty because foundInResources is true.
            if(sydaLioValue.isEmpty() && !foundInResources){
                if(flagU){
                    Logger.verbose("SydalioHF getString line 1371, translatedString was not found in DB and it was not found in resources: " + key);
                }
                sydaLioValue = key;
            }

            if(flagU){
                Logger.verbose("getString called - key: '%s' value: '%s'", key, sydaLioValue);
            }

            // substring(8) drops the eight-character "@string/" prefix, so "@string/ok" becomes
            // "ok". A different key goes through translateKey and replaces the value only if it
            // came back changed. A self-reference uses the local lookup instead of translateKey.
            if(sydaLioValue.startsWith("@string/")) {
                String newKey = sydaLioValue;
                String oldKey = key;
                if(flagU){
                    Logger.verbose("String with reference found: key : %s, value : %s", oldKey, newKey);
                }
                newKey = newKey.substring(8, newKey.length());
                if (!newKey.equals(oldKey)) {
                    String temp = translateKey(newKey, null);
                    if(!newKey.equals(temp)) {
                        sydaLioValue = temp;
                    }
                } else {
                    sydaLioValue = getStringLocal(key, id);
                }
            }
            if(key.equals("mealSwap.error.chatText")){
                Logger.verbose("SydalioHF, getString AlInternal 1391 returning final value: " + sydaLioValue);
                flagU = false;
            }
            return sydaLioValue;
        }
    }

    /**
     * Sets the JVM default locale, swaps in a context built from a locale-adjusted copy of the
     * configuration, then repeats the update for the current activity when there is one. The
     * fields keep the locale-adjusted context, since setContext never stores the activity, and
     * the result is logged.
     */
    private void applyLocale(Locale defLocale) {
        Locale.setDefault(defLocale);
        context.getApplicationContext().getResources();
        // Copy constructor, so the locale is set on a new Configuration rather than on the one
        // returned by resources.
        Configuration conf = new Configuration(resources.getConfiguration());
        DeviceInfo2.setLocale(conf, defLocale);
        Context localeContext = DeviceInfo2.createContext(context, conf);
        this.context = localeContext;
        this.resources = localeContext.getResources();

        Resources mActivityResources = null;

        ContextWrapper activity = DeviceInfo2.getCurrentActivity();
        if (activity != null) {
            mActivityResources = activity.getBaseContext().getResources();
            conf = mActivityResources.getConfiguration();

            Context myContext = DeviceInfo2.updateContext(activity, mActivityResources, conf);
            setContext(myContext);
            DeviceInfo2.setLocale(conf, defLocale);
        }
        Logger.info("setDeviceLocale :  defLocale " + Locale.getDefault() + " activity locale " +
                (mActivityResources != null ? DeviceInfo2.getLocale(mActivityResources) : " failed to access ")
                + " appCxt locale " +  DeviceInfo2.getLocale(resources));
    }

    /**
     * Equal values return early, so repeated calls have no effect; the status overlay is removed
     * only when draftMode becomes false.
     */
    private void setPaused(boolean pause) {
        if (draftMode == pause) {
            return;
        }
        draftMode = pause;

        if (!pause) {
            removeStatusOverlay();
        }
    }
    /**
     * Reads the static default, not this instance's config.enabled.
     */
    static public boolean isEnabled2() {
        return defaultEnabled;
    }

    /**
     * Static forwarders to instance methods; a null instance throws NullPointerException.
     */
    public static boolean canUpdate(SydalioCore instance ) {
        return instance.shouldSendMau();
    }
    public static boolean isHostAllowed(SydalioCore instance, String url) {
        return instance.hostAllowed(url);
    }

    /**
     * Extracts the host from the URL and allows it when the host ends with any entry in
     * allowedHosts, so a subdomain of a listed host matches. A malformed URL is logged and
     * matching continues with the host left unset.
     */
    private boolean hostAllowed(String fullUrl) {
        String host = "";
        try {
            URL url = new URL(fullUrl);
            host = url.getHost();
        } catch (MalformedURLException e) {
            Logger.error("Error 163 - Could not build url from host: %s", fullUrl, e);
        }
        boolean allowed = false;
        for (String allowedHost : allowedHosts) {
            if (host.endsWith(allowedHost)) {
                allowed = true;
                break;
            }
        }

        return allowed;
    }
    /**
     * Every "%{name}" token is replaced by that key's map value, since String.replace changes all
     * occurrences. Example: "Hi %{user}" with user mapped to "X" becomes "Hi X". A null map value
     * throws NullPointerException.
     */
    private String replacePlaceholders(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace("%{" + entry.getKey() + "}", entry.getValue());
        }
        return text;
    }

    public static void restart(SydalioCore instance) {
        instance.saveDraftMode();
    }

    /**
     * Mutates and returns the given map, unchanged when translations are disabled. For each
     * language and key, a non-empty stored translation replaces the given value. A key with no
     * stored translation keeps its given value and is reported when reportMissing is set. Keys
     * empty on both sides are removed.
     */
    public HashMap<String, HashMap<String, String>> removeEmptyEntries(HashMap<String, HashMap<String, String>> translations, boolean reportMissing) {
        if (!config.enabled) {
            return translations;
        }

        for (Map.Entry<String, HashMap<String, String>> entry : translations.entrySet()) {
            String currentLang = entry.getKey();
            ArrayList<String> emptyKeys = new ArrayList<String>();
            for (Map.Entry<String, String> e : entry.getValue().entrySet()) {
                String key = e.getKey();
                String sydaLioValue = e.getValue();
                String translatedString = getTranslatedString(key, -1, currentLang, false);

                // No stored entry but a given value: optionally reported, then treated as an empty
                // translation so the branch below keeps the given value.
                if (translatedString == null && sydaLioValue != null) {
                    if (reportMissing) {
                        storeMissingEntry(currentLang, key, sydaLioValue);
                    }
                    translatedString = "";
                }

                if (translatedString == null || translatedString.length() == 0) {
                    if (sydaLioValue == null || sydaLioValue.length() == 0) {
                        // SydalioValue for this key is empty. Remove this entry.
                        sydaLioValue = translatedString;
                        // Removal is deferred to the loop below, because removing from the entry
                        // set being iterated would throw ConcurrentModificationException.
                        emptyKeys.add(key);
                    } else if (reportMissing) {
                        storeMissingEntry(currentLang, key, sydaLioValue);
                    }
                } else {
                    sydaLioValue = translatedString;
                }

                e.setValue(sydaLioValue);
            }

            // Runs after the inner iteration has finished, when removing from the language map is
            // allowed.
            for (String key : emptyKeys) {
                HashMap<String, String> langVal = translations.get(entry.getKey());
                if (langVal != null) {
                    langVal.remove(key);
                }
            }
        }

        return translations;
    }

    /**
     * Returns the placeholder "id: = N" for a null obj or when reflection fails. A Resources
     * object is called directly; any other object is called through a reflective
     * getStringArray(int), with reflection exceptions swallowed.
     */
    public String[] getStringArrayValue(Object obj, int id) {
        String[] value = new String[]{"id: = " + id};
        if (obj == null) {
            return value;
        }

        if (obj instanceof Resources) {
            Resources res = (Resources) obj;
            value = res.getStringArray(id);
        } else {
            try {
                java.lang.reflect.Method method = obj.getClass().getMethod("getStringArray", int.class);
                value = (String[]) method.invoke(obj, id);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Arrays are stored as indexed keys key[0], key[1] and so on, tried per language in the same
     * order as resolveString. Example: days[0]="Mon", days[1]="Tue" and no days[2] give
     * ["Mon","Tue"]. If no language yields one, the array resource of that name is used, else
     * NotFoundException. Returns null when disabled or autoMode is off.
     */
    public String[] resolveStringArray(String key, int id) {
        String[] sydaLioValue = null;
        if (config.enabled && autoMode) {
            List<String> content = new ArrayList<>();
            List<String> langTags = new ArrayList<>();
            langTags.add(DeviceInfo2.appLanguage);
            if (DeviceInfo2.appLanguage.equals("zh-Hant-HK")) {
                String languageCode = DeviceInfo2.languageMappings.containsKey("zh-Hant") ?
                        DeviceInfo2.languageMappings.get("zh-Hant") : "zh-Hant";
                langTags.add(languageCode);
            }
            langTags.add(DeviceInfo2.deviceLanguage);
            langTags.add(config.baseLanguage);

            for (String langTag : langTags) {
                boolean empty = true;
                String current;
                int index = 0;

                // collect key[0], key[1], ... until no further item exists
                do {
                    // The loop stops at the first missing index, so items after a gap are never
                    // read.
                    current = getTranslatedString(key + "[" + index + "]", -1, langTag, false);
                    if (current != null && current.startsWith("@string/")) {
                        current = translateKey(current.substring(8), null);
                    }
                    if (current != null) {
                        content.add(current);
                        if (!current.isEmpty()) {
                            empty = false;
                        }
                    }
                    index++;
                } while (current != null);

                // A language is accepted only if at least one collected item is non-empty;
                // otherwise its items are cleared and the next tag is tried.
                if (content.size() != 0 && !empty) {
                    sydaLioValue = content.toArray(new String[0]);
                    break;
                }
                content.clear();
            }

            if (sydaLioValue == null) {
                // Non-positive id means a lookup by name; getIdentifier returns 0 when no array of
                // that name exists.
                if (id <= 0) {
                    id = resources.getIdentifier(key, "array", context.getPackageName());
                }
                if (id <= 0) {
                    throw new Resources.NotFoundException("Could not find array for '" + key + "'!");
                }
                sydaLioValue = resources.getStringArray(id);
            }

            // Applied after resolution so the ids match the real length; a three-item array
            // becomes key[0], key[1], key[2].
            if (showIdMode) {
                String[] newValue = new String[sydaLioValue.length];
                for (int i = 0; i < newValue.length; i++) {
                    newValue[i] = key + "[" + i + "]";
                }
                return newValue;
            }

            return sydaLioValue;
        }
        return sydaLioValue;
    }

    /**
     * A null argument only clears the stored choice. Otherwise the tag is parsed and mapped
     * through languageMappings, then rejected if config does not support it. If it differs from
     * the stored state it is saved, applied to the locale and announced through refreshLanguage.
     */
    public boolean setLanguage(String newLang) {
        if (newLang == null) {
            //Clear language choice to revert to system language
            SharedPreferences.Editor pref = DeviceInfo2.preferences.edit();
            pref.remove(LANGUAGE_KEY);
            pref.apply();

            Logger.info("Language has been reset and will revert to system language on restart.");
            return true;
        }

        String langCode = DeviceInfo2.parseLanguage(newLang);
        String mappedCode = DeviceInfo2.languageMappings.get(langCode);
        if (mappedCode != null && !mappedCode.isEmpty()){
            langCode = mappedCode;
        }

        Logger.info("Language change requested with %s, was parsed to %s", newLang, langCode);
        if (!config.isLanguageSupported(langCode)) {
            Logger.warn("Language %s not supported! Please make sure the language has been added in the Sydalio dashboard!", langCode);
            return false;
        }
        String lastLang = DeviceInfo2.preferences.getString(LANGUAGE_KEY, null);
        Locale loc = DeviceInfo2.toLocale(langCode);
        Logger.info("Language change requested to locale %s", loc);

        // Both the stored code and the JVM default locale must already match; if either differs,
        // the locale is saved and applied again.
        if (langCode.equals(lastLang) && Locale.getDefault().equals(loc)) {
            Logger.info("Current language already is %s", langCode);
            return true;
        }

        // apply() writes asynchronously, so the new value is visible in memory at once but
        // persisted later.
        SharedPreferences.Editor pref = DeviceInfo2.preferences.edit();
        pref.putString(LANGUAGE_KEY, langCode);
        pref.apply();

        applyLocale(loc);

        DeviceInfo2.refreshLanguage();
        Logger.info("Language changed to %s from %s", langCode, lastLang);

        return true;
    }

    /**
     * Resolves the resource id through translate with no default and passes the result to the
     * builder, returning what the builder returns so calls can be chained.
     */
    public AlertDialog.Builder setDialogTitle(AlertDialog.Builder builder, int id) {
        return builder.setTitle(getString(id, null));
    }

    /**
     * If the builder call throws, the stack trace is printed and null is returned, so chained
     * callers must handle a null builder.
     */
    public AlertDialog.Builder setDialogNeutralButton(AlertDialog.Builder builder, int id, DialogInterface.OnClickListener onClickListener) {
        try {
            return builder.setNeutralButton(getString(id, null), onClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public MaterialAlertDialogBuilder setDialogMessage(MaterialAlertDialogBuilder builder, int id) {
        return builder.setMessage(getString(id, null));
    }

    /**
     * The translated text of the id is handed to the builder and its return value is passed back.
     */
    public androidx.appcompat.app.AlertDialog.Builder setAppCompatTitle(androidx.appcompat.app.AlertDialog.Builder builder, int id) {
        return builder.setTitle(getString(id, null));
    }


    public MaterialAlertDialogBuilder setDialogNegativeButton(MaterialAlertDialogBuilder builder, int id, DialogInterface.OnClickListener onClickListener) {
        try {
            return builder.setNegativeButton(getString(id, null), onClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public androidx.appcompat.app.AlertDialog.Builder setAppCompatNegativeButton(androidx.appcompat.app.AlertDialog.Builder builder, int id, DialogInterface.OnClickListener onClickListener) {
        try {
            return builder.setNeutralButton(getString(id, null), onClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same as localizeMenu but without the per-call debug log.
     */
    public void localizeBottomNavigation(int menuResID, Menu menu){
        Logger.debug("localize BottomNavigationMenu!");
        localizeMenu(menuResID, menu, false);
    }

    /**
     * Each item's metadata is found by the menu's resource entry name and the item's id entry
     * name. Titles are translated through translateKey with an empty default. Submenus recurse
     * with the same menuResID, so their items are looked up under the parent menu's name. Items
     * with no positive id are only warned about.
     */
    public void localizeMenu(int menuResID, Menu menu, boolean showLogs) {
        if(showLogs) Logger.debug("localize Menu!");
        String menuName = resources.getResourceEntryName(menuResID);
        boolean keySet = config.enabled;
        int menuSize = menu.size();
        for (int i = 0; i < menuSize; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() > 0) {
                String idName = resources.getResourceEntryName(item.getItemId());
                if (idName == null) {
                    Logger.error("Could not find menuId!");
                }
                DialogPreferences md = DeviceInfo2.metadata.getMenuItem(menuName, idName);
                if (md != null) {
                    String title = md.getTitle();
                    String titleCondensed = md.getTitleCondensed();
                    if (title != null) {
                        item.setTitle(translateKey(title, ""));
                    }
                    if (titleCondensed != null) {
                        item.setTitleCondensed(translateKey(titleCondensed, ""));
                    }
                } else {
                    Logger.error("Could not find menu metadata for: " + menuName + " with id: " + idName);
                }

                if (item.hasSubMenu()) {
                    localizeMenu(menuResID, item.getSubMenu(),false);
                }
            } else {
                Logger.warn("Menu item with title : '%s' has no id! Sydalio can translate menus only if each item has a different id - rebuild your project and review your gradle logs or Sydalio documentation.", item.getTitle());
            }
        }
    }

    /**
     * Returns "id: N" for a null obj. Otherwise it dispatches in order to Context, Resources,
     * Fragment and finally a reflective getString(int); reflection failures leave the placeholder.
     */
    public String getResourceString(Object obj, int id) {
        String result = "id: " + id;
        if (obj == null) {
            return result;
        }
        if(obj instanceof Context) {
            Context context = (Context)obj;
            result = context.getString(id);
        } else if (obj instanceof Resources) {
            Resources res = (Resources) obj;
            result = res.getString(id);
        } else if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            result = fragment.getString(id);
        } else {
            try {
                java.lang.reflect.Method method = obj.getClass().getMethod("getString", int.class);
                result = (String) method.invoke(obj, id);
            } catch (Exception e){
            }
        }
        return result;
    }

    /**
     * Walks the group's children and recurses into nested groups. Metadata is found by the
     * preference resource's entry name. Each non-null metadata field is translated through
     * translateKey and applied, with extra fields for dialog, list, multi-select, two-state and
     * switch preferences. Entry arrays are resolved through getStringArrayByName. Children without
     * metadata only produce a warning.
     */
    public void localizePreferences(int preferenceResID, PreferenceGroup preferenceGroup) {
        for (int i=0; i<preferenceGroup.getPreferenceCount(); i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                localizePreferences(preferenceResID, (PreferenceGroup) preference);
            }

            DialogPreferences md = DeviceInfo2.metadata.getPreference(resources.getResourceEntryName(preferenceResID), preference.getKey());
            if (md != null) {
                if (md.getTitle() != null) {
                    preference.setTitle(translateKey(md.getTitle(), null));
                }
                if (md.getSummary() != null) {
                    preference.setSummary(translateKey(md.getSummary(), null));
                }
                if(preference instanceof DialogPreference) {
                    DialogPreference dialog = (DialogPreference)preference;
                    if (md.getDialogTitle() != null) {
                        dialog.setDialogTitle(translateKey(md.getDialogTitle(), null));
                    }
                    if (md.getDialogMessage() != null) {
                        dialog.setDialogMessage(translateKey(md.getDialogMessage(), null));
                    }
                    if (md.getPositiveButtonText() != null) {
                        dialog.setPositiveButtonText(translateKey(md.getPositiveButtonText(), null));
                    }
                    if (md.getNegativeButtonText() != null) {
                        dialog.setNegativeButtonText(translateKey(md.getNegativeButtonText(), null));
                    }
                    if(preference instanceof ListPreference) {
                        ListPreference lpref = (ListPreference)preference;
                        if (md.getEntries() != null) {
                            lpref.setEntries(getStringArrayByName(md.getEntries()));
                        }
                    } else if(preference instanceof MultiSelectListPreference) {
                        MultiSelectListPreference mpref = (MultiSelectListPreference)preference;
                        String entryName = md.getEntries();
                        if (entryName != null) {
                            mpref.setEntries(getStringArrayByName(entryName));
                        }
                    }
                } else if (preference instanceof TwoStatePreference) {
                    TwoStatePreference tpref = (TwoStatePreference)preference;
                    if (md.getSummaryOn() != null) {
                        tpref.setSummaryOn(translateKey(md.getSummaryOn(), null));
                    }
                    if (md.getSummaryOff() != null) {
                        tpref.setSummaryOff(translateKey(md.getSummaryOff(), null));
                    }
                    if (preference instanceof SwitchPreference) {
                        SwitchPreference spref = (SwitchPreference)preference;
                        if (md.getSwitchTextOn() != null) {
                            spref.setSwitchTextOn(translateKey(md.getSwitchTextOn(), null));
                        }
                        if (md.getSwitchTextOff() != null) {
                            spref.setSwitchTextOff(translateKey(md.getSwitchTextOff(), null));
                        }
                    }
                }
                if(preference instanceof PreferenceGroup) {
                    localizePreferences(preferenceResID, (PreferenceGroup)preference);
                }
            } else {
                Logger.warn("Preference item with title : '%s' has no key! Sydalio can translate preferences only if each item has a different key - rebuild your project and review your gradle logs or Sydalio documentation.", preference.getTitle());
            }
        }
    }

    public Handler getHandler() {
        return this.mainHandler;
    }

    /**
     * Only PreferenceGroup instances take the preference path; any other object, including null,
     * is handed to localizeSupportPreferences.
     */
    public void localizePreferenceScreen(int preferenceResID, Object screen) {
        if (screen instanceof PreferenceGroup){
            Logger.debug("localize Preferences!");
            localizePreferences(preferenceResID, (PreferenceGroup)screen);
        } else {
            Logger.debug("localize SupportPreferences!");
            localizePreferences(preferenceResID, screen);
        }
    }

    public MaterialAlertDialogBuilder setDialogPositiveText(MaterialAlertDialogBuilder builder, int id) {
        return builder.setTitle(getString(id, null));
    }

    /**
     * Starts a countdown with a zero argument for the given activity; the instance is local and
     * the activityCountdown field is left unchanged.
     */
    public void startActivityTimer(Activity activity) {
        ActivityCountdown timer = new ActivityCountdown(0L, this);
        timer.startWithActivity(activity);
    }

    /**
     * Same pattern as the other wrapped builder setters: a thrown exception is printed and null is
     * returned.
     */
    public MaterialAlertDialogBuilder setDialogPositiveButton(MaterialAlertDialogBuilder builder, int id, DialogInterface.OnClickListener onClickListener) {
        try {
            return builder.setPositiveButton(getString(id, null), onClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Built on the context field as it is at call time, so inflaters created after a locale change
     * see the context stored by applyLocale.
     */
    public MenuInflater createMenuInflater() {
        return new MenuHolder(context);
    }

    /**
     * android.widget.Toolbar exists from API 21. The first toolbar child is treated as the title
     * view, and a view already tagged with a string id is skipped, so each toolbar title is
     * localized once. The label comes from the activity, or from the application when the activity
     * has none; lookup failures are swallowed, and with no label nothing changes.
     */
    @RequiresApi(21)
    public void localizeToolbar(Activity activity, Toolbar mainToolbar) {
        try {
            View mToolbarTitle = mainToolbar.getChildAt(0);
            if (mToolbarTitle == null || mToolbarTitle.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY) != null) {
                return;
            }

            int labelId = -1;
            try {
                labelId = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).labelRes;
            } catch (Exception e) {}
            if (labelId <= 0) {
                try {
                    labelId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).labelRes;
                } catch (Exception e) {}
            }
            if (labelId <= 0) {
                return;
            }

            setActivityTitle(activity, labelId);

            if (mToolbarTitle instanceof TextView) {
                // The tag is set only after the title has been applied, and only on a TextView,
                // which marks it so later calls return early.
                mToolbarTitle.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName(labelId));
            }
        } catch (Exception e) {
            Logger.error("Sydalio: setNativeActionBar failed. ", e);
        }
    }

    /**
     * Same as localizeMenu with the debug log enabled.
     */
    public void localizeMenuWithLabels(int menuResID, Menu menu) {
        localizeMenu(menuResID, menu, true);
    }

    public boolean loaded = false;

    /**
     * Retrieves the custom ViewId for special use cases and selector
     * @param name the name of the special view
     * @return the resource id of the special view
     */
    public int getCustomViewId(String name)
    {
        // Only this one name is recognised; any other name, including null, falls through to -1.
        if ("SYDALIO_RECYCLERVIEWITEM_LOCALIZED".equals(name)) {
            return R.id.SYDALIO_RECYCLERVIEWITEM_LOCALIZED;
        }
        return -1;
    }

    public boolean isActive() {
        // Both conditions must hold, so loaded translations alone do not make the SDK active while
        // collecting is disabled.
        return config.loaded && collectEnabled;
    }

    /**
     * Initializes sydalio since many functions take a context we support direct capture when called here
     *
     * @param context the Android context
     */
    public void initialize2(Context context)
    {
        Logger.info("Sydalio init");

        // Under Robolectric, background threads are turned off, so the init runnable runs inline
        // below and the wait loop ends at once.
        if(DeviceInfo2.isRobolectric()) {
            Logger.debug("Robolectric found -> disable background threads!");
            autoUpdate = false;
        }

        // This check comes after the Robolectric check, so a null context can still clear
        // autoUpdate before the early return.
        if(context == null){
            Logger.error("Error 162 - context can not be null");
            return;
        }

        Logger.init(context);

        // The context is stored before init starts, because the init runnable may run at once on
        // this thread when autoUpdate is false.
        setContext(context);

        initFinished = false;
        if (autoUpdate) {
            runOnBackgroundThread(initRunnable);
        } else {
            initRunnable.run();
        }

        // Waits on the runnable's monitor until isInitialized() is true or the init runnable has
        // finished. This only ends if the init runnable notifies on initRunnable when it finishes,
        // unless the wait is interrupted.
        synchronized(initRunnable) {
            try {
                // The while loop rather than a single wait also guards against spurious wakeups
                // and against init finishing before the wait begins.
                while (!isInitialized() && !initFinished) {
                    initRunnable.wait();
                }
            } catch (InterruptedException ie) {
                Logger.debug("Init interrupted: " + ie.getMessage());
                if(!isInitialized()) {
                    // start blocking initialization
                    initialize(context);
                }
            }
            catch(Exception ex){
                // Any other exception is only logged, so initialize2 can return with initialized2
                // still false.
                Logger.error("Error 173 - Sydalio initialization went wrong: " + ex.getClass().getSimpleName() + " msg: " + ex.getMessage());
            }
        }
    }

    /**
     * Starts the long click countdown when the expected number of fingers touches the screen
     * and forwards the event to the registered touch listeners.
     */
    public boolean dispatchTouch(MotionEvent event, Activity activity) {
        // Touch events are ignored entirely, including forwarding to listeners, until config is
        // ready and isActive() holds.
        if (!config.ready || !isActive()) {
            return false;
        }
        boolean handled = false;

        // Masking removes the pointer-index bits, so a second finger's ACTION_POINTER_DOWN matches
        // the case labels no matter which pointer index it has.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The countdown starts only when exactly the required number of fingers is down: 1
                // in single-touch mode, otherwise 4. For example, the fourth finger's POINTER_DOWN
                // gives a count of 4 and starts it, while a fifth finger gives 5 and does nothing.
                if(event.getPointerCount() == (DeviceInfo2.useSingleTouchGesture() ? 1 : 4)){
                    if(!activityTimer.counting){
                        //ensure non repeatability if not dismissed properly
                        activityTimer.startCountdown(activity);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger cancels the countdown, so the gesture must be held with all
                // fingers for the countdown's full span.
                activityTimer.cancelCountdown();
                break;
        }


        // Listeners are never removed here, so a listener whose isDone() stays true fires its
        // callback again on every later event.
        for(int i=0 ; i < listeners.size() ; i++){
            final TouchListener l = listeners.get(i);
            l.onTouchEvent(event);

            if(l.isDone()){
                callbacks.get(i).onResult(null);
                handled = true;
            }
        }
        return handled;
    }


    /**
     * @return the state of whether auto Translation is enabled
     */
    public boolean isTranslationEnabled() {
        return autoMode;
    }

    /**
     * Checks whether localization is locally or remotely converted
     *
     * @return <c>true</c> when converted locally
     */
    public boolean isLocalConverted() {
        // Reads a stored preference flag and gives false when it has never been written.
        return DeviceInfo2.preferences.getBoolean("isLocalConverted", false);
    }

    /**
     * @return whether draft mode is on
     */
    public boolean isOffline() {
        return draftMode;
    }

    /**
     * checks if the sdk is initialized
     * @return if the initialization of the sdk finished
     */
    public boolean isInitialized(){
        return initialized2;
    }

    /**
     * Retrieve a localized Action Bar subtitle.
     * @param actionBar The Action Bar item which need to be translated.
     * @param title The string which need to be translated.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setActionBarSubtitle(Toolbar actionBar, Object title) {
        try {
            // Index 1 is taken to be the subtitle view. The tag is set only if that child is a
            // TextView, so a different child layout just skips tagging.
            View text = actionBar.getChildAt(1);

            if (title instanceof Integer) {
                // An integer title is treated as a string resource id and translated with an empty
                // fallback. A CharSequence is set as given and no tag is written.
                actionBar.setSubtitle(getString((int) title, ""));
                if(text instanceof TextView) {
                    // The tag records the resource entry name, so later passes can tell which
                    // string id the view shows.
                    text.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName((int) title));
                }
            }
            else if (title instanceof CharSequence) {
                actionBar.setSubtitle((CharSequence) title);
            }
        } catch (Exception e) {
            Logger.error("Sydalio: setActionBarSubtitle failed. ", e);
        }
    }

    /**
     * Retrieve a localized Action Bar title.
     * @param actionBar The Action Bar item which need to be translated.
     * @param title The string which need to be translated.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setNativeActionBarTitle(Toolbar actionBar, Object title) {
        try {
            // Index 0 is taken to be the title view, unlike index 1 used for subtitles.
            View text = actionBar.getChildAt(0);
            if (title instanceof Integer) {
                actionBar.setTitle(getString((int) title, ""));
                if(text instanceof TextView) {
                    text.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName((int)title));
                }

            }
            else if (title instanceof CharSequence) {
                actionBar.setTitle((CharSequence) title);
            }
        } catch (Exception e) {
            Logger.error("Sydalio: setNativeActionBarTitle failed. ", e);
        }
    }

    /**
     * Localize a view's hint and tag the view with the resource entry name of the hint.
     *
     * @param textView the text view e.g. the edit view which the hint has to be translated
     * @param fallbackStringId The resource id of the hint to translate.
     */
    public void localizeHint(View textView, int fallbackStringId) {

        if(textView instanceof TextView)
        {
            TextView view = (TextView) textView;

            CharSequence hint = view.getHint();
            // The hint currently shown is used as the fallback text, with an empty string when
            // there is no hint.
            CharSequence translatedHint = getString(fallbackStringId, hint != null ? hint.toString() : "");
            view.setHint(translatedHint);
        }
        else {
            try
            {
                // other views: access the hint via reflection
                Method getHintMethod = textView.getClass().getMethod("getHint");
                CharSequence hint = (CharSequence) getHintMethod.invoke(textView);
                Method setHintMethod = textView.getClass().getMethod("setHint", CharSequence.class);
                // The reflective path needs public getHint and setHint(CharSequence) methods on
                // the view's class; if either is missing, the warning is logged and no tag is
                // written.
                setHintMethod.invoke(textView, getString(fallbackStringId, hint.toString()));
            } catch (Exception e)
            {
                Logger.warn("Error localizing view (hint) : %s", e.toString());
                e.printStackTrace();
                return;
            }
        }

        // The tag is written only after a successful translation on either path, because the
        // reflection failure path returns early.
        textView.setTag(R.id.SYDALIO_HINT_STRINGID_KEY, resources.getResourceEntryName(fallbackStringId));

    }

    /**
     * Localize a webview.
     * @param webView the webview to be translated.
     */
    public void localizeWebView(WebView webView) {
        WebViewLocalizer.localize(webView);
    }

    /**
     * Localize a Text view.
     *
     * @param text the text view which need to be translated.
     * @param fallbackStringId The resource id containing the default string.
     */
    public void localizeText(TextView text, int fallbackStringId) {
        CharSequence originalText = text.getText();
        // The text currently in the view is the fallback, so if a translation is missing the view
        // keeps its text but still gets tagged.
        CharSequence translatedText = getString(fallbackStringId, originalText != null ? originalText.toString() : "");
        text.setText(translatedText);
        text.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, resources.getResourceEntryName(fallbackStringId));
    }

    /**
     * Localize a Text view.
     *
     * @param text the text view which need to be translated.
     * @param fallbackStringId The resource id containing the default string.
     * @param type This defines the BufferType which is used for the text view.
     */
    public void localizeTextWithType(TextView text, int fallbackStringId, TextView.BufferType type) {
        CharSequence originalText = text.getText();
        CharSequence translatedText = getString(fallbackStringId, originalText != null ? originalText.toString() : "");
        // Same as localizeText, except the caller's buffer type is passed on to setText.
        text.setText(translatedText, type);
        text.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, resources.getResourceEntryName(fallbackStringId));
    }

    /**
     * Retrieve a localized Action Bar title
     * @param appcompatactionBar The appcompat Action Bar item which need to be translated.
     * @param title The string which need to be translated.
     */
    public void setSupportActionBarTitle(androidx.appcompat.widget.Toolbar appcompatactionBar, Object title) {
        try {
            View text = appcompatactionBar.getChildAt(0);
            if (title instanceof Integer) {
                appcompatactionBar.setTitle(getString((int) title, ""));
                if(text instanceof TextView) {
                    text.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName((int)title));
                }

            }
            else if (title instanceof CharSequence) {
                appcompatactionBar.setTitle((CharSequence) title);
            }
        } catch (Exception e) {
            Logger.error("Sydalio: setSupportActionBarTitle failed. ", e);
        }
    }

    /**
     * Retrieve a localized Toolbar subtitle. This function is used to allow full compatibility
     * with the Appcompat Toolbar and the native android Toolbar.
     * @param view The toolbar item which need to be translated.
     * @param title The string which need to be translated.
     */
    public void setToolbarSubtitle(Object view, Object title) {
        // The appcompat type is checked first; any other view type is silently ignored.
        if (view instanceof androidx.appcompat.widget.Toolbar) {
            setSupportActionBarSubtitle((androidx.appcompat.widget.Toolbar) view,title);
        } else if (view instanceof Toolbar) {
            setActionBarSubtitle((Toolbar)view, title);
        }
    }

    /**
     * Retrieve a localized Action Bar subtitle.
     * @param appcompatactionBar The appcompat Action Bar item which need to be translated.
     * @param title The string which need to be translated.
     */
    public void setSupportActionBarSubtitle(androidx.appcompat.widget.Toolbar appcompatactionBar, Object title) {
        try {
            View text = appcompatactionBar.getChildAt(1);
            if (title instanceof Integer) {
                appcompatactionBar.setSubtitle(getString((int) title, ""));
                if(text instanceof TextView) {
                    text.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName((int)title));
                }
            }
            else if (title instanceof CharSequence) {
                appcompatactionBar.setSubtitle((CharSequence) title);
            }
        } catch (Exception e) {
            Logger.error("Sydalio: setSupportActionBarSubtitle failed. ", e);
        }
    }

    /**
     * Retrieve a localized Action Bar default title. This function is used to allow full compatibility
     * with the Appcompat Toolbar. The Activity has to extend the Activity class AppCompatActivity.
     * @param activity The acitivity to be changed
     * @param toolbar The appcompat Action Bar item which need to be translated.
     */
    public void setSupportActionBarDefaultTitle(AppCompatActivity activity, androidx.appcompat.widget.Toolbar toolbar) {
        try {
            final View text = toolbar.getChildAt(0);
            // Runs only if the title view has not been tagged yet, so a title already localized by
            // setSupportActionBarTitle is not overwritten.
            if(text != null &&
                    text.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY) == null) {

                int resourceId = -1;
                try {
                    // labelRes is 0 when the activity has no own label, which sends the lookup on
                    // to the application label below.
                    resourceId = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).labelRes;
                } catch (Exception e) {
                    // ignore
                }

                if (resourceId <= 0) {
                    try {
                        resourceId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).labelRes;
                    } catch (Exception e) {
                        // ignore
                    }
                }

                // When neither the activity nor the application has a label resource, nothing is
                // changed.
                if (resourceId > 0) {
                    setActivityTitle(activity, resourceId);
                    if(text instanceof TextView) {
                        text.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, context.getResources().getResourceEntryName(resourceId));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Sydalio: setSupportActionBar failed. ", e);
        }
    }

    /**
     * Merges the cached translations of the default language, the base locale and the current locale,
     * later ones overriding earlier ones.
     */
    public HashMap<String, String> getTranslations() {

        // Until config is ready, callers get a fresh empty map rather than partial data.
        if(!config.ready) {
            return new HashMap<>();
        }

        // Merge order from lowest to highest priority: default language, base locale, then the
        // zh-Hant override for zh-Hant-HK only, and last the current locale. Empty or null values
        // never override. For example, with default "Hi", base "" and current "Hallo", the result
        // is "Hallo".
        HashMap<String, String> deviceValues = config.getTranslations(DeviceInfo2.currentLocale);

        HashMap<String, String> defaultValues = config.getTranslations(DeviceInfo2.baseLocale);
        HashMap<String, String> map = config.getTranslations(config.defaultLanguage);
        // The default-language map is copied, so the overrides below do not change the map config
        // returned.
        HashMap<String, String> currentLocaleAppValues = new HashMap<>(map);

        if(defaultValues != null) {
            for (HashMap.Entry<String, String>entry : defaultValues.entrySet()) {
                String key = entry.getKey();
                String translation = entry.getValue();
                if(translation != null && translation.length()>0) {
                    currentLocaleAppValues.put(key,translation);
                }
            }
        }

        if(DeviceInfo2.currentLocale.equals("zh-Hant-HK")) {
            // Hong Kong Traditional Chinese borrows zh-Hant values, mapped through localeMapping
            // when an entry exists. Because the current-locale values are applied afterwards,
            // zh-Hant-HK's own values still win.
            String overrideKey = DeviceInfo2.localeMapping.containsKey("zh-Hant")?DeviceInfo2.localeMapping.get("zh-Hant"):"zh-Hant";

            HashMap<String, String> overValues = config.getTranslations(overrideKey);
            if(overValues != null) {
                for (HashMap.Entry<String, String>entry : overValues.entrySet()) {
                    String key = entry.getKey();
                    String translation = entry.getValue();
                    if(translation != null && translation.length()>0) {
                        currentLocaleAppValues.put(key,translation);
                    }
                }
            }
        }

        if(deviceValues != null) {
            for (HashMap.Entry<String, String>entry : deviceValues.entrySet()) {
                String key = entry.getKey();
                String translation = entry.getValue();
                if(translation != null && translation.length()>0) {
                    currentLocaleAppValues.put(key,translation);
                }
            }
        }
        return currentLocaleAppValues;
    }

    public AlertDialog.Builder localizeDialogMessage(AlertDialog.Builder builder, int stringId) {
        // A null fallback is passed, so what shows when no translation exists depends on
        // translate's handling of null.
        return builder.setMessage(getString(stringId, null));
    }

    /**
     * Returns the string array for the resource id, translated when translation is enabled.
     */
    public String[] getStringArray(int arrayId) {
        // Translation goes by the resource entry name; with translation off or config not ready,
        // the plain resource array is returned.
        if (config.ready && config.enabled && autoMode) {
            return resolveStringArray(resources.getResourceEntryName(arrayId), arrayId);
        }
        return resources.getStringArray(arrayId);
    }

    public AlertDialog.Builder localizeNegativeButton(AlertDialog.Builder builder, int stringId, DialogInterface.OnClickListener listener) {
        try {
            // On any exception the stack trace is printed and null is returned instead of the
            // builder, so chained builder calls must handle null.
            return builder.setNegativeButton(getString(stringId, null), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String[] getStringArrayByName(String name) {
        // -1 stands for having no resource id, since only the name is known here.
        return resolveStringArray(name, -1);
    }

    public MenuInflater getMenuInflater(Context context, MenuInflater inflater) {
        // Replaces the stored context with the one given before wrapping, so later calls that use
        // the stored context see it as well.
        setContext(context);
        return new MenuHolder(context, inflater);
    }

    public MenuInflater wrapMenuInflater(MenuInflater inflater) {
        // Uses the context stored earlier, unlike getMenuInflater, which first replaces it.
        return new MenuHolder(context, inflater);
    }

    public AlertDialog.Builder localizePositiveButton(AlertDialog.Builder builder, int stringId, DialogInterface.OnClickListener listener) {
        try {
            return builder.setPositiveButton(getString(stringId, null), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public androidx.appcompat.app.AlertDialog.Builder localizeSupportDialogMessage(androidx.appcompat.app.AlertDialog.Builder builder, int stringId) {
        return builder.setMessage(getString(stringId, null));
    }

    public androidx.appcompat.app.AlertDialog.Builder localizeSupportPositiveButton(androidx.appcompat.app.AlertDialog.Builder builder, int stringId,
            DialogInterface.OnClickListener listener) {
        try {
            return builder.setPositiveButton(getString(stringId, null), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public androidx.appcompat.app.AlertDialog.Builder localizeSupportNegativeButton(androidx.appcompat.app.AlertDialog.Builder builder, int stringId,
            DialogInterface.OnClickListener listener) {
        try {
            return builder.setNegativeButton(getString(stringId, null), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Localize a preference resource. This function is used to allow full compatibility
     * with the Appcompat Preference.
     *
     * @param resourceId The resource ID of the preference.
     * @param activity   the preference group to localize.
     */
    public void localizePreferences(int resourceId, Object activity) {

        Logger.verbose("Preferences class full name : %s", activity.getClass().getSimpleName());
        // The check goes by type name through DeviceInfo2, so platform and appcompat preference
        // groups are both accepted; anything else throws.
        if(! DeviceInfo2.isSubclassOf(activity.getClass(), "PreferenceGroup")){
            throw new IllegalArgumentException("Parameter has to extend PreferenceGroup!");
        }
        try {
            // Everything is done by reflection so the same code drives either preference library
            // without a compile-time dependency on it.
            Method getPreferenceCountMethod = activity.getClass().getMethod("getPreferenceCount");
            Method getPreferenceMethod = activity.getClass().getMethod("getPreference", int.class);
            int elementCount = (int) getPreferenceCountMethod.invoke(activity);
            Logger.verbose("%s preferences elements found", elementCount);
            for (int i = 0; i < elementCount; i++) {
                Object preferencesElement = getPreferenceMethod.invoke(activity, i);
                String className = preferencesElement.getClass().getSimpleName();
                if(DeviceInfo2.isSubclassOf(preferencesElement.getClass(), "PreferenceGroup")){
                    Logger.verbose("extends preferenceGroup!");
                    // Nested groups are walked recursively before their own title and summary are
                    // handled below.
                    localizePreferences(resourceId, preferencesElement);
                }

                String key = (String) preferencesElement.getClass().getMethod("getKey").invoke(preferencesElement);

                String originalTitle = (String) preferencesElement.getClass().getMethod("getTitle").invoke(preferencesElement);
                String resourceEntryName = resources.getResourceEntryName(resourceId);

                // Items are looked up by the XML resource entry name plus the preference key, so
                // two preferences with the same key in one file cannot be told apart.
                DialogPreferences currentPrefs = DeviceInfo2.preferenceItems.findItem(resourceEntryName, key);

                Logger.verbose("Preferences element class name : %s; key : %s;", className, key);
                // A preference with no matching item is skipped, but the loop goes on with its
                // siblings.
                if(currentPrefs == null) {
                    Logger.warn("Preference item with title : '%s' has no key! Sydalio can translate preferences only if each item has a different key - rebuild your project and review your gradle logs or Sydalio documentation.", originalTitle);
                    continue;
                }

                if(currentPrefs.getTitleKey() != null) {
                    Method setTitleMethod = preferencesElement.getClass().getMethod("setTitle", CharSequence.class);
                    // translateKey is given a null fallback, so the title shown for a missing key
                    // depends on translateKey.
                    setTitleMethod.invoke(preferencesElement, translateKey(currentPrefs.getTitleKey(), null));
                }

                if(currentPrefs.getSummaryKey() != null) {
                    Method setSummaryMethod = preferencesElement.getClass().getMethod("setSummary", CharSequence.class);
                    setSummaryMethod.invoke(preferencesElement, translateKey(currentPrefs.getSummaryKey(), null));
                }

                // Subtype checks go from general to specific: dialog preferences get dialog texts,
                // then list or multi-select entries; two-state preferences get on and off
                // summaries, then switch texts.
                if(DeviceInfo2.isSubclassOf(preferencesElement.getClass(), "DialogPreference")){

                    applyDialogSettings(preferencesElement, currentPrefs);

                    if(DeviceInfo2.isSubclassOf(preferencesElement.getClass(), "ListPreference")){

                        applyEntries(preferencesElement, currentPrefs);

                    }
                    else if(DeviceInfo2.isSubclassOf(preferencesElement.getClass(), "MultiSelectListPreference")){

                        applyListEntries(preferencesElement, currentPrefs);

                    }
                }
                else if(DeviceInfo2.isSubclassOf(preferencesElement.getClass(), "TwoStatePreference")) {

                    applySummaries(preferencesElement, currentPrefs);

                    // SwitchPreference is tested before SwitchPreferenceCompat, so a class
                    // matching both only gets applySwitchTexts.
                    if(DeviceInfo2.isSubclassOf(preferencesElement.getClass(), "SwitchPreference")){

                        applySwitchTexts(preferencesElement, currentPrefs);

                    }
                    else if(DeviceInfo2.isSubclassOf(preferencesElement.getClass(), "SwitchPreferenceCompat")){

                        applySwitchLabels(preferencesElement, currentPrefs);

                    }
                }
                else if(DeviceInfo2.isSubclassOf(preferencesElement.getClass(), "PreferenceGroup")){
                    localizePreferences(resourceId, preferencesElement);
                }

            }
        } catch (NoSuchMethodException e) {
            Logger.error("Error localizing appcompat preferences! %s", e);
        } catch (InvocationTargetException e) {
            Logger.error("Error localizing appcompat preferences! %s", e);
        } catch (IllegalAccessException e) {
            Logger.error("Error localizing appcompat preferences! %s", e);
        }
    }
    public boolean started = false;
    public boolean ready = false;
    public boolean busy = false;

    /**
     * The method lock covers only the setup and, when autoUpdate is false, the inline run. With
     * autoUpdate on, the request itself runs later on another thread, outside this lock.
     */
    private synchronized void updateTranslations(final List<String> reqGroups, final List<String> reqLangs, final String acceptHost, final ResultCallback callback) {
        if (!config.enabled || internetLimited) {
            if (callback != null) callback.onResult(false);
            return;
        }
        Logger.debug("update called with parameters groups: %s and languages: %s", reqGroups, reqLangs);

        // Captured so the anonymous Runnable can pass this instance to the static-style helpers.
        final SydalioCore ref = this;

        Runnable runnable = new Runnable() {
            // This field shadows the method's callback parameter. withCallback fills it when the
            // Runnable is created, and the finally block reports through it.
            ResultCallback callback;
            Runnable withCallback(ResultCallback c) {
                callback = c;
                return this;
            }

            public void run() {
                List<String> updateGroups;
                // A non-empty request is copied into a fresh list. Null or empty falls back to the
                // default update groups.
                if (reqGroups != null && reqGroups.size() > 0) {
                    updateGroups = new ArrayList<>();
                    updateGroups.addAll(reqGroups);
                }
                else {
                    updateGroups = getUpdateGroups(ref);
                }
                // The chosen language list must be mutable, because languages from missing entries
                // are appended to it further down.
                List<String> languages = getLanguageList(SydalioCore.this, reqLangs != null && reqLangs.size() > 0 ? reqLangs : getUpdateLanguages(ref));

                Logger.verbose("update will execute with groups: %s and languages: %s", updateGroups, languages);

                Map<String, Object> params = new HashMap<>();


                boolean sendRequestPost = false;

                // append missing strings to the post request
                synchronized (getMissingTranslations(ref)) {
                    // Any pending missing string forces a POST. Each language becomes an object of
                    // key to value, with null values sent as "". For example,
                    // {"de":{"title":null}} becomes missingEntries {"de":{"title":""}}, and "de"
                    // is appended to languages if it was not requested.
                    if (getMissingTranslations(ref).size() > 0) {
                        sendRequestPost = true;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            for (Map.Entry<String, HashMap<String, String>> langs : getMissingTranslations(ref).entrySet()) {
                                HashMap<String, String> missing = langs.getValue();
                                JSONObject langJSONObject = new JSONObject();
                                for (Map.Entry<String, String> missingString : missing.entrySet()) {
                                    langJSONObject.put(missingString.getKey(),
                                            missingString.getValue() != null ? missingString.getValue() : "");
                                }

                                jsonObject.put(langs.getKey(), langJSONObject);
                                if (!languages.contains(langs.getKey()))
                                {
                                    languages.add(langs.getKey());
                                    Logger.verbose("Add missing string lang which was not requested = "+langs.getKey());
                                }
                            }
                        } catch (JSONException exc) {
                            // A JSON error is only logged; whatever part of missingEntries was
                            // built is still sent.
                            Logger.error("Error 164 - Error preparing Missing Strings. %s", exc.getLocalizedMessage(), exc);
                        }

                        params.put("missingEntries", jsonObject);
                        Logger.verbose("missing json %s", jsonObject);
                    }
                }

                // build requestedData
                HashMap<String, HashMap<String, Integer>> requestedData = new HashMap<>();
                // requestedData maps language to group to stored version. With languages [en, de]
                // and group [main], the result is something like
                // {"en":{"main":3},"de":{"main":0}}. Offline, every version is 0, so the full
                // content is requested.
                for (String lng : languages) {
                    HashMap<String, Integer> lngdata = new HashMap<>();
                    for (String grp : updateGroups) {
                        Integer version = new Integer(0);

                        if (!isOffline())
                            version = getDatabase(ref).getGroupVersion(grp, lng);
                        lngdata.put(grp, version);
                    }
                    requestedData.put(lng, lngdata);
                }

                params.put("requestedData", requestedData);

                // A host that isn't accepted while updates are possible also switches the request
                // to POST.
                if (canUpdate(ref) && !isHostAllowed(ref, acceptHost)) {
                    sendRequestPost = true;
                }

                // Offline requests ask for draft content and always use POST.
                if (isOffline()) {
                    params.put("returnDraft", true);
                    sendRequestPost = true;
                }

                // Device and SDK details go into the body only for POST; for GET they are sent as
                // request headers instead.
                if(sendRequestPost) {
                    params.put("deviceModel", DeviceInfo2.deviceModel);
                    params.put("genuine", DeviceInfo2.genuine);
                    params.put("platform", DeviceInfo2.platform);
                    params.put("operatingSystem", DeviceInfo2.operatingSystem);
                    params.put("bundleIdentifier", DeviceInfo2.bundleIdentifier);
                    params.put("bundleVersion", DeviceInfo2.bundleVersion);
                    params.put("did", DeviceInfo2.did);
                    params.put("deviceLanguage", DeviceInfo2.deviceLanguage);
                    params.put("deviceLanguageLong", DeviceInfo2.deviceLanguageLong);
                    params.put("deviceLocale", DeviceInfo2.deviceLocale);
                    params.put("sdkVersion", Sydalio.getVersion());
                }

                boolean success = false;
                int status = -1;
                String url = acceptHost + "/v4/mobile-apps/sdk/" + getDatabase(ref).appId;

                JSONObject jsonObject = new JSONObject();

                // Converts params to JSON. Lists keep only their String items. HashMaps become
                // nested objects, but only for the two-level shape of String to map of String to
                // Integer, which is what requestedData has. Anything else, including the
                // missingEntries JSONObject, is put as is.
                for (String key : params.keySet()) {
                    try {
                        Object o = params.get(key);
                        if(o instanceof List) {
                            JSONArray jsonArray = new JSONArray();
                            for(Object obj : ((List)o))
                                if(obj instanceof String)
                                    jsonArray.put(obj);
                            jsonObject.put(key, jsonArray);
                        } else if(o instanceof HashMap) {
                            JSONObject jsonObj = new JSONObject();
                            for(Object objkey1 : ((HashMap)o).keySet()) {
                                if (objkey1 instanceof String) {
                                    Object objval1 = ((HashMap)o).get(objkey1);
                                    if(objval1 instanceof HashMap) {
                                        JSONObject jsonObj2 = new JSONObject();
                                        HashMap jsonmp = (HashMap) ((HashMap)o).get(objkey1);
                                        for(Object onjkey2 : jsonmp.keySet())
                                            if(onjkey2 instanceof String && jsonmp.get(onjkey2) instanceof Integer)
                                                jsonObj2.put((String) onjkey2, (Integer)jsonmp.get(onjkey2));
                                        jsonObj.put((String)objkey1, jsonObj2);
                                    }
                                }
                            }
                            jsonObject.put(key, jsonObj);
                        } else {
                            jsonObject.put(key, o);
                        }
                    } catch (JSONException exp) {
                        Logger.error("Error 165 - Error creating JSONObject", exp.getLocalizedMessage(), exp);
                    }
                }
                try {
                    // Rebuilds requestedData with its language keys inserted in sorted order. Each
                    // pass of the loop advances through next() in its body.
                    JSONObject obj = jsonObject.getJSONObject("requestedData");
                    List<String> list = new ArrayList<>();
                    for (Iterator<?> i = obj.keys(); i.hasNext(); i.hasNext()) {
                        list.add(i.next().toString());
                    }
                    Collections.sort(list);
                    JSONObject result = new JSONObject();
                    for (String key : list) {
                        result.put(key, obj.get(key));
                    }
                    jsonObject.put("requestedData",result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The body is serialized once and reused for the signature and for the POST
                // payload or GET query, so the signed text and the sent text are the same string.
                String body = jsonObject.toString();
                // A fixed string used both as the timestamp header and in the signed input.
                String ts = "213374411";
                // the signature covers the body wrapped in the timestamp on both sides
                String hmac = DeviceInfo2.computeHmac(ts+body+ts, getDatabase(ref).apiSecret);
                HttpURLConnection httpAcr = null;
                try {
                    if (!sendRequestPost) {
                        // For GET, the whole JSON body is URL-encoded into a single params query
                        // parameter.
                        url += "?params=" + URLEncoder.encode(body, "UTF-8");
                    }

                    URL acr = new URL(url);
                    Logger.verbose("sydalio host url '%s'", url);
                    httpAcr = (HttpURLConnection) acr.openConnection();
                    httpAcr.setRequestMethod((sendRequestPost) ? "POST" : "GET");
                    httpAcr.setRequestProperty("Accept-Encoding", "gzip");
                    httpAcr.setRequestProperty("Content-Type", "application/json");
                    httpAcr.setRequestProperty("timestamp", ts);
                    httpAcr.setRequestProperty("hmac", hmac);
                    // The stored last version is sent as a header on every request, GET or POST.
                    httpAcr.setRequestProperty("lastversion", Integer.toString(getDatabase(ref).lastVersion));
                    if (sendRequestPost) {
                        httpAcr.setDoOutput(true);
                        // The declared length and the written bytes both come from
                        // body.getBytes(), so they always agree.
                        httpAcr.setFixedLengthStreamingMode(body.getBytes().length);
                        OutputStream outputStream = httpAcr.getOutputStream();
                        outputStream.write(body.getBytes());
                        outputStream.flush();
                    }
                    else {
                        httpAcr.setRequestProperty("deviceModel", DeviceInfo2.deviceModel);
                        httpAcr.setRequestProperty("genuine", DeviceInfo2.genuine);
                        httpAcr.setRequestProperty("platform", DeviceInfo2.platform);
                        httpAcr.setRequestProperty("operatingSystem", DeviceInfo2.operatingSystem);
                        httpAcr.setRequestProperty("bundleIdentifier", DeviceInfo2.bundleIdentifier);
                        httpAcr.setRequestProperty("bundleVersion", DeviceInfo2.bundleVersion);
                        httpAcr.setRequestProperty("did", DeviceInfo2.did);
                        httpAcr.setRequestProperty("deviceLanguage", DeviceInfo2.deviceLanguage);
                        httpAcr.setRequestProperty("deviceLanguageLong", DeviceInfo2.deviceLanguageLong);
                        httpAcr.setRequestProperty("deviceLocale", DeviceInfo2.deviceLocale);
                        httpAcr.setRequestProperty("sdkVersion", Sydalio.getVersion());
                    }
                    // Sends the request and blocks until the response status arrives.
                    status = httpAcr.getResponseCode();

                    if (status == HttpURLConnection.HTTP_OK) {
                        CountingReader response;
                        // The response is decompressed only when the server marks it gzip. The
                        // CountingReader tracks the bytes read for the size log below.
                        if (httpAcr.getContentEncoding() != null && httpAcr.getContentEncoding().equals("gzip")) {
                            GZIPInputStream gzipInputStream = new GZIPInputStream(httpAcr.getInputStream());
                            response = new CountingReader(new InputStreamReader(gzipInputStream, "UTF-8"));
                        } else
                            response = new CountingReader(new InputStreamReader(httpAcr.getInputStream(), "UTF-8"));

                        // parse json object and fill db
                        success = getDatabase(ref).parseResponse(response);

                        if (success) {
                            Logger.debug("Response content length (in Bytes): %d", response.getByteCount());

                            // A successful offline fetch while not active turns debug mode off and
                            // restarts.
                            if (isOffline() && !isActive()) {
                                setDebugModeFor(ref, false);
                                restart(ref);
                            }

                            // State is refreshed only after a POST.
                            if(sendRequestPost)
                            {
                                refreshState(ref);
                            }
                        }

                        // After any 200 response, parsed or not, a set logging flag is cleared
                        // once and the new logging state is applied.
                        if (isEnabled2()) {
                            setLoggingEnabled(false);
                            applyLoggingState(SydalioCore.this);
                        }
                    } else {
                        // try to read error response
                        StringBuilder responseBuilder = new StringBuilder();
                        // Reads the error body, falling back to the normal input stream when the
                        // connection gives no error stream, and logs its message field if the body
                        // parses as JSON.
                        InputStream errorStream = httpAcr.getErrorStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : httpAcr.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                        String errorResp = responseBuilder.toString();
                        httpAcr.disconnect();
                        String message = null;

                        // try to parse json response
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(errorResp);
                        } catch (Exception ex) {
                            Logger.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", ex.getLocalizedMessage(), status, ex);
                        }
                        if (respJson == null) {
                            Logger.error("Error 167 - Failed to parse json response. (%s, StatusCode = %d)", errorResp, status);
                        } else {
                            try {
                                message = respJson.getString("message");
                            }catch(JSONException e){
                                Logger.verbose("Error doesn't contain a message. (%s, StatusCode = %d)", errorResp, status);

                            }
                            Logger.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", message == null ? "No message found" : message, status);
                        }
                        // Any status other than 200 reports failure, whatever the body said.
                        success = false;
                    }
                    httpAcr.disconnect();
                } catch (MalformedURLException e) {
                    Logger.error("Error 169 - MalformedURLException %s - StatusCode %d", e, status, e);
                } catch (IOException e) {
                    Logger.error("Error 170 - IOException %s - StatusCode %d", e, status, e);
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.error("Error 171 - Exception %s - StatusCode %d", e, status, e);
                } finally {
                    // A set translations-enabled flag makes this run log the initialized message
                    // once and clears the flag, so later runs skip it.
                    if (isTranslationsEnabled()) {
                        setTranslationsEnabled(false);
                        Logger.info("%sinitialized!", success?"successfully ": "");
                    }

                    // The callback is called once per run from this finally block, on the thread
                    // that ran the Runnable, which is a background thread when autoUpdate is on.
                    if(this.callback != null)
                        this.callback.onResult(success);
                }

            }
        }.withCallback(callback);

        // runOnBackgroundThread is used only when autoUpdate is on; otherwise the request blocks
        // the caller until the callback has fired.
        if (autoUpdate)
            runOnBackgroundThread(runnable);
        else
            runnable.run();

    }

    public boolean internetLimited = false;

    public static SydalioCore get() {
        return getInstance();
    }

    public static String getCurrentLanguage() {
        return DeviceInfo2.appLanguage;
    }

    public static boolean isAutoOcr(SydalioCore core) {
        return core.autoOcr;
    }

    public static DraftModeTimer getDraftModeTimer(SydalioCore core) {
        return core.draftModeTimer;
    }

    /**
     * The PIN dialog is about to show: the held gesture has done its job.
     */
    public static void prepareLoginDialog(SydalioCore core) {
        if (core.activityTimer != null) {
            core.activityTimer.cancelCountdown();
        }
    }

    public static void applyLoggingState(SydalioCore core) {
        Logger.setLogLevel(defaultEnabled ? 4 : 7);
    }

    /**
     * When set, no translation request leaves the device.
     */
    public void setNetworkAccess(boolean limit) {
        internetLimited = limit;
    }

    /**
     * Downloads the given groups (the update groups when null) of one language; without replace a
     * language already stored is kept.
     */
    public void fetchTranslations(String language, List<String> groups, boolean replace, final ActionCallback<Boolean> callback) {
        if (!replace && config.hasEntry(language)) {
            if (callback != null) callback.onResult(true);
            return;
        }
        List<String> languages = new ArrayList<>();
        languages.add(language);
        syncTranslations(groups, languages, success -> {
            if (callback != null) callback.onResult(success);
        });
    }

    /**
     * Downloads the language unless replaceKey already has a stored translation in it.
     */
    public void fetchTranslationsWithKey(String language, List<String> groups, String replaceKey, ActionCallback<Boolean> callback) {
        fetchTranslations(language, groups, config.findEntry(replaceKey, language) == null, callback);
    }

    /**
     * With SydalioListenOnLayoutChange the texts of the content view are translated again on
     * every layout change.
     */
    private void onContentViewSet(int layoutResId, Object view) {
        Logger.verbose("Content view %d set", layoutResId);
        if (view instanceof View && checked) {
            ((View) view).addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> ActivityCountdown.translate(this, v));
        }
    }

    public MaterialAlertDialogBuilder setDialogBuilderNeutralButton(MaterialAlertDialogBuilder builder, int id, DialogInterface.OnClickListener onClickListener) {
        return builder.setNeutralButton(getString(id, null), onClickListener);
    }
}
