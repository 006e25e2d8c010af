/*
 * Holds the runtime state of a string-translation layer: initialize wires view-inflation
 * interceptors, timers, plural-rule names and gesture hooks, then reads a series of flags from the
 * app manifest meta-data. Missing translations collect in one shared map that a countdown timer
 * flushes through syncTranslations, with every access synchronized on that map. TouchTracker
 * follows a single gesture to tell taps from holds, and screenshot capture moves to the main
 * thread before it reads root views. Most static methods take the core instance first and just
 * delegate, so initialize must run before timer, pendingKeys, pluralNames or baseUrl are non-null.
 */
package com.sydalio.android;

import support.Logger;
import support.GuidePagerAdapter;
import support.WidgetInterceptor;
import support.DialogPreferences;
import support.PluginModule;
import support.InflateInterceptor;
import support.PostInflateInterceptor;
import app.archive.TarExtractor;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydalio.android.Sydalio.PluralRule;

import common.ActionCallback;
import common.Config;
import common.DeviceInfo2;
import common.ResultCallback;

import io.github.inflationx.viewpump.Interceptor;
import io.github.inflationx.viewpump.ViewPump;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SydalioCore {


  public static Config networkHelper;
  public Context context;
  public Resources resources;

  public DeviceInfo2 core;
  /**
   * Starts as a database built with a null context; initialize replaces it with one built from the
   * context field, and its isValid flag then picks the setup branch.
   */
  public SydalioDatabase config = new SydalioDatabase(null);

  public static final String DRAFT_MODE_KEY = "isInDraftMode";
  public static final String LOCAL_CONVERTED_KEY = "isLocalConverted";
  public static final String DRAFT_MODE_LABEL = "Enable Draft Mode";

  public static final String CDN_URL = "https://sdkapicdn.sydalio.com";
  /**
   * Defaults to CDN_URL; initialize may overwrite it with a manifest host entry, and it falls back
   * to CDN_URL if reading the meta-data throws.
   */
  public String baseUrl = CDN_URL;


  /**
   * One-shot countdown with 1-second ticks that do nothing, so only onFinish matters; initialize
   * builds it with a 10 000 ms duration.
   */
  public class MissingTranslationTimer extends CountDownTimer {
    public SydalioCore owner;
    public MissingTranslationTimer(long millisInFuture, SydalioCore owner) {
      super(millisInFuture, 1000);

      this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {
      int count = 0;
      // Locks the same map object that getMissingTranslations hands out, so the size is read
      // consistently with writers that hold that lock.
      synchronized (getMissingTranslations(owner)) {
        count = getMissingTranslations(owner).size();
      }
      if(count > 0 ){
        Logger.debug("Send missing Translations." );
        // The sync result arrives later through the callback, and the map is cleared only on
        // success, so a failed upload keeps its entries for the next run.
        owner.syncTranslations(null, null, new ResultCallback() {
          @Override
          public void onResult(boolean input) {
            if(input){
              synchronized (getMissingTranslations(MissingTranslationTimer.this.owner)) {
                Logger.info("Updated missing Translations.");
                getMissingTranslations(MissingTranslationTimer.this.owner).clear();
              }
            }
          }
        });
      }
      // Runs as soon as syncTranslations returns, without waiting for its callback, and whether or
      // not anything was sent.
      setBusy(owner, false);
    }
  }

  public String currentLanguage = null;
  public boolean showIdMode = false;
  public boolean draftMode = false;

  public boolean active = false;
  public boolean autoMode = true;
  public boolean collectEnabled = true;
  public boolean initialized;
  public boolean overlayShown = false;

  /**
   * initialize appends one swipe detector here and one toggle callback to the list below; neither
   * list is cleared in this class, so a permitted re-initialize adds another pair.
   */
  public List<TouchListener> listeners = new ArrayList<TouchListener>();
  public List<ActionCallback<Object>> callbacks = new ArrayList<ActionCallback<Object>>();

  public MissingTranslationTimer timer = null;

  public ActivityCountdown activityTimer = null;

  public String appKey;

  public static final Boolean BOOLEAN_TRUE = true;

  public boolean cacheEnabled = false;

  /**
   * Outer key maps to an inner string map; the field is final, so the lock identity used by the
   * timer and others never changes.
   */
  public final HashMap<String, HashMap<String, String>> translations = new HashMap<>();
  /**
   * queueMissingTranslations sets this and returns early while it is true.
   */
  public boolean active2 = false;

  public List<String> allowedHosts = null;
  public boolean checked = false;
  public boolean debugLogging = false;
  public boolean logGetString = false;

  /**
   * Maps each PluralRule to its lowercase name, for example Few to "few"; null until initialize
   * runs.
   */
  public HashMap<PluralRule, String> pluralNames = null;

  /**
   * Update groups always begin with "main", followed by deduplicated manifest entries;
   * requestedKeys holds the update languages. Both stay null unless initialize takes the
   * valid-database, autoMode branch.
   */
  public List<String> pendingKeys;
  public List<String> requestedKeys;

  /**
   * Written last in initialize and volatile so other threads see it without taking the initialize
   * lock.
   */
  public volatile boolean initialized2 = false;


  /**
   * Static, so the flag is shared by every instance through isTranslationsEnabled and
   * setTranslationsEnabled.
   */
  public static boolean debugEnabled = true;
  /**
   * Overwritten by the manifest only when its key is present.
   */
  public static boolean canInitialize = true;

  public ViewGroup rootView = null;


  /**
   * Receives raw motion events; isDone reports whether the listener has finished with its gesture.
   */
  public interface TouchListener {
    void onTouchEvent(MotionEvent ev);

    boolean isDone();
  }

  /**
   * Tracks one gesture from its start point and time; isTap starts true, and update may clear it
   * when the pointer stays still longer than holdDuration.
   */
  public class TouchTracker {
    public PointF startPoint;
    public long startTime;
    public long holdDuration;
    public boolean moved;
    public boolean isTap;

    public float lastX;
    public float lastY;
    public long lastTapTime = -1;

    public TouchTracker(PointF startPoint, long startTime) {
      this.moved = false;
      this.isTap = true;
      this.startPoint = startPoint;
      this.startTime = startTime;
      // Default hold threshold of 100, in the same time units that update receives as t.
      this.holdDuration = 100;

      this.lastX = startPoint.x;
      this.lastY = startPoint.y;
    }

    public TouchTracker(PointF startPoint, long startTime, long holdDuration) {
      this.moved = false;
      this.isTap = true;
      this.startPoint = startPoint;
      this.startTime = startTime;
      this.holdDuration = holdDuration;

      this.lastX = startPoint.x;
      this.lastY = startPoint.y;
    }

    public void update(float x, float y, long t) {
      if (x == lastX && y == lastY) {
        lastTapTime = t;
      } else {
        // Any movement resets lastTapTime to -1, which the greater-than-zero test below treats as
        // no stationary time recorded.
        lastTapTime = -1;
      }

      if (lastTapTime > 0) {
        if (t - lastTapTime > holdDuration) {
          isTap = false;
        }
      }

      // Stores the sample so the next update compares against this position rather than
      // startPoint.
      lastX = x;
      lastY = y;
    }
  }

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
            currentLanguage = message;
          }
        }
      }catch (Exception e){
        currentLanguage = null;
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
      public void onAction(Object o) {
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
    action.onAction(view);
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
  public static HashMap getMissingTranslations(SydalioCore system){
    return system.translations;
  }

  public static TranslatedViewInfo buildViewInfoFor(SydalioCore system, String key, final String value, final View view){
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
   * TranslatedViewInfo(tag, text, 40, 120, 200, 50). Before layout, width and height are 0.
   */
  private TranslatedViewInfo buildViewInfo(String tag, final String text, final View view ){
    int[] coordinates = new int[2];
    view.getLocationOnScreen(coordinates);

    TranslatedViewInfo viewInfo = new TranslatedViewInfo(tag, text,
            coordinates[0], coordinates[1],
            view.getWidth(), view.getHeight());

    return viewInfo;
  }


}
