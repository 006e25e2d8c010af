/*
 * Holds the runtime state of a localization SDK and the routines that feed it.
 * collectStringResources reads the app's generated resource classes by reflection and flattens
 * strings, plural forms and array items into one key-to-text map. storeMissingEntry filters
 * candidate keys and queues them per language in the translations map, guarded by that map's own
 * monitor. MissingTranslationTimer later uploads and clears the collected entries. reportIssue
 * sends a signed JSON request, then uploads a screenshot for the returned tag. Most paths read the
 * shared config database and the static DeviceInfo2 preferences, so those must be set up before
 * these methods run.
 */
package com.sydalio.android;

import support.DialogPreferences;
import support.Logger;
import support.PluralRules;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydalio.android.Sydalio.PluralRule;

import internal.ActionCallback;
import internal.Config;
import internal.DeviceInfo2;
import internal.ResultCallback;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SydalioCore {

    /**
     * Receives touch events; isDone lets the dispatcher know when a listener no longer needs them.
     */
    public interface TouchListener {
        void onTouchEvent(MotionEvent motionEvent);
        boolean isDone();
    }

    /**
     * Per-gesture touch state: where and when the touch began, the last seen position, and whether
     * the gesture still counts as a tap.
     */
    public class TouchTracker {

        public PointF startPoint;
        public long startTime;
        public long holdDuration;

        public boolean isTap = true;
        public boolean moved = false;
        public float lastX;
        public float lastY;
        /**
         * Stays -1 until an update reports a position identical to the previous one.
         */
        public long lastTapTime = -1;

        /**
         * Uses a hold duration of 100 ms and seeds the last position with the start point, so the
         * first update compares against where the touch began.
         */
        public TouchTracker(PointF startPoint, long startTime) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.holdDuration = 100;
            lastX = startPoint.x;
            lastY = startPoint.y;
        }

        public TouchTracker(PointF startPoint, long startTime, long holdDuration) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.holdDuration = holdDuration;
            lastX = startPoint.x;
            lastY = startPoint.y;
        }

        /**
         * Records now as lastTapTime when the pointer has not moved since the previous update and
         * resets it to -1 on any movement, then stores the current position as the reference for
         * the next call.
         */
        public void update(float currentX, float currentY, long now) {
            if (currentX == lastX && currentY == lastY) {
                lastTapTime = now;
            } else {
                lastTapTime = -1;
            }

            if (lastTapTime > 0 && (now - lastTapTime) > holdDuration) {
                isTap = false;
            }

            lastX = currentX;
            lastY = currentY;
        }

    }

    /**
     * Both constants are public and not read anywhere in this class.
     */
    public static final long TIMEOUT_MS = 10000;
    public static final long DEFAULT_DELAY = 9;

    public static boolean debugEnabled = true;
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
    public SydalioDatabase config = new SydalioDatabase(null);
    public MissingTranslationTimer missingTranslationTimer;
    public ActivityCountdown activityTimer;
    public Resources resources;
    public String appKey;
    public boolean checked = false;

    /**
     * Fires once when the countdown ends and flushes collected missing translations; ticks come
     * every 1000 ms but do nothing.
     */
    public class MissingTranslationTimer extends CountDownTimer {

        public SydalioCore owner;

        public MissingTranslationTimer(long millis, SydalioCore parent) {
            super(millis, 1000L);
            owner = parent;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Reads the size under the collection's lock so the check does not race with writers. The
         * collection is cleared only after a successful send, so a failed upload keeps the entries
         * for the next attempt. setBusy runs as soon as the send has been started, not when its
         * callback arrives.
         */
        @Override
        public void onFinish() {
            int missingTranslationSize = 0;
            synchronized (getMissingTranslations(owner)) {
                missingTranslationSize = getMissingTranslations(owner).size();
            }
            if (missingTranslationSize > 0) {
                Logger.debug("Send missing Translations.");
                owner.sendMissingTranslations(null, null, new ResultCallback() {
                    @Override
                    public void onComplete(boolean result) {
                        if (result) {
                            synchronized (getMissingTranslations(owner)) {
                                Logger.info("Updated missing Translations.");
                                getMissingTranslations(owner).clear();
                            }
                        }
                    }
                });
            }
            setBusy(owner, false);
        }
    }

    public static final String CDN_URL = "https://sdkapicdn.sydalio.com";
    public String baseUrl = CDN_URL;
    public static boolean canInitialize = true;
    public String currentLanguage = null;
    public boolean showIdMode = false;
    public boolean draftMode = false;
    public static final String DRAFT_MODE_KEY = "isInDraftMode";
    public static final String LOCAL_CONVERTED_KEY = "isLocalConverted";
    public static final String ENABLED_KEY = "SydalioIsEnabled";
    public static final String LAST_MAU_KEY = "SydalioLastMAU";
    public static final String LANGUAGE_KEY = "SydalioLanguage";
    public static final String DRAFT_MODE_LABEL = "Enable Draft Mode";
    public static final String DISABLE_DRAFT_MODE = "Disable Draft Mode";
    public boolean active = false;
    public boolean autoOcr = false;
    public List<String> pendingKeys;
    public List<String> requestedKeys;
    public List<String> allowedHosts;
    // missing entries per language, waiting to be sent
    public final HashMap<String, HashMap<String, String>> translations = new HashMap<String, HashMap<String, String>>();
    public boolean active2 = false;

    public static SydalioCore instance;

    public Context context;
    public volatile boolean initialized = false;
    public boolean autoMode = true, autoUpdate = true, collectEnabled = true, cacheEnabled = false, initialized2;
    public HandlerThread handlerThread = null;
    public Handler workerHandler = null;

    public HashMap<PluralRule, String> pluralNames = null;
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
                    notifyAll();
                }
            }
        }
    };

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    final public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ViewGroup rootView = null;
    public ViewGroup contentView = null;

    public List<TouchListener> listeners = new ArrayList<TouchListener>();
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
                String fullUrl = getBaseUrl(SydalioCore.this) + "/" + url;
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

                    // If parsing failed, response is null here. The resulting exception ends up in
                    // the generic catch and is logged as Error 171.
                    String tag = response.getString("tag");
                    final String jiraIssue = response.getString("jiraIssue");
                    Logger.info("Created issue", jiraIssue);

                    // The tag from the response links the screenshot to the issue. The toast is
                    // posted through runDelayed with zero delay, because the callback may not run
                    // on a thread that can show it.
                    uploadScreenshot(tag, null, false, new ActionCallback<Boolean>() {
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
}
