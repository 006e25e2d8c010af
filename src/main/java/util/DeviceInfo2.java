/*
 * Fills shared static fields with facts about the device and the app, and offers helpers for
 * language tags, string-key filtering, test and framework detection, screen capture and request
 * signing. The constructor opens the "sydalio" preferences, reads the package name and version,
 * loads or creates a persistent device id, reads the system locale, builds one ResourceKeys for
 * three fields, starts tracking the current activity, and ends with refreshLocale. Every field is
 * static, so constructing again overwrites the values for all readers. Methods that read the saved
 * context fall back to fixed answers before construction: isDebugMode is false, getApplicationId
 * is null and isVerticalOrientation is true.
 */
package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sydalio.android.SydalioCore;

import support.PluginModule;

/**
 * What the SDK knows about the device and the app: the preferences it keeps, device and app fields
 * sent with every request, the device, app and base languages, the current activity, the key filters
 * and the request signature. The constructor (run by SydalioCore.initialize) fills the static
 * fields from the application context.
 */
public class DeviceInfo2 {
    public static SharedPreferences preferences;
    public static String deviceModel = Build.MODEL;
    /**
     * Copies the value deviceModel holds when the class loads; reassigning either field later does
     * not change the other.
     */
    public static String model = deviceModel;
    public static String platform = "Android";
    public static String operatingSystem = Build.VERSION.RELEASE;
    public static String osVersion = operatingSystem;
    public static String genuine = "true";
    public static String bundleIdentifier;
    public static String bundleVersion;
    /**
     * Set by the constructor from the stored "SydalioDeviceId" preference, so it stays the same
     * across launches until the app's data is cleared.
     */
    public static String did;
    public static String deviceId;

    /** Language tags in the SDK's form, e.g. "de", "de-AT", "zh-Hant-HK". */
    public static String deviceLanguage = "en";
    public static String deviceLanguageLong = "en";
    public static String deviceLocale = "en_US";
    public static String systemLanguage = "en";
    public static String language = "en";
    public static String languageShort = "en";
    public static String appLanguage = "en";
    public static String currentLocale = "en";
    public static String currentLanguage = "en";
    public static String baseLanguage = "en";
    public static String baseLocale = "en";
    public static String defaultLanguage = "en";

    /** Language tags that the app's translations store under another tag. */
    public static final HashMap<String, String> languageMappings = new HashMap<>();
    /**
     * These three names refer to the same map object as languageMappings, so an entry put through
     * any one of the four is seen through all of them.
     */
    public static final HashMap<String, String> languageFallbacks = languageMappings;
    public static final HashMap<String, String> languageAliases = languageMappings;
    public static final HashMap<String, String> localeMapping = languageMappings;

    /**
     * Null until the constructor runs; after that, menuKeys and preferenceItems refer to this same
     * instance.
     */
    public static ResourceKeys metadata;
    public static ResourceKeys menuKeys;
    public static ResourceKeys preferenceItems;

    private static Context appContext;
    /**
     * A weak reference lets a finished activity be garbage collected while it is still tracked
     * here. It starts empty, so getCurrentActivity returns null until a callback fires.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public DeviceInfo2(Context context) {
        // Only the application context is stored in this static field, so no activity or other
        // short-lived context is kept alive.
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("sydalio", Context.MODE_PRIVATE);
        bundleIdentifier = appContext.getPackageName();
        try {
            bundleVersion = appContext.getPackageManager().getPackageInfo(bundleIdentifier, 0).versionName;
        } catch (Exception e) {
            // Any failure, such as the package not being found, leaves the version as an empty
            // string instead of null.
            bundleVersion = "";
        }
        did = preferences.getString("SydalioDeviceId", null);
        // First run only: a random UUID is generated and saved with apply, which writes
        // asynchronously while the in-memory value is used at once.
        if (did == null) {
            did = java.util.UUID.randomUUID().toString();
            preferences.edit().putString("SydalioDeviceId", did).apply();
        }
        deviceId = did;
        // Resources.getSystem() reports the device's own locale list, not a locale the app may
        // have set on its own resources; index 0 is the top preference.
        Locale device = Resources.getSystem().getConfiguration().getLocales().get(0);
        deviceLanguage = normalizeLanguage(device.toLanguageTag());
        deviceLanguageLong = deviceLanguage;
        // Locale.toString uses underscores, so this holds "de_AT" where deviceLanguage holds
        // "de-AT".
        deviceLocale = device.toString();
        systemLanguage = deviceLanguage;
        metadata = new ResourceKeys(appContext.getResources(), bundleIdentifier);
        menuKeys = metadata;
        preferenceItems = metadata;
        // If the application context is not an Application, no callbacks are registered and
        // getCurrentActivity keeps returning null.
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity a, Bundle b) { currentActivity = new WeakReference<>(a); }
                public void onActivityStarted(Activity a) { }
                // Updating on resume as well as on create makes an activity the current one again
                // when the user comes back to it.
                public void onActivityResumed(Activity a) { currentActivity = new WeakReference<>(a); }
                public void onActivityPaused(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                public void onActivityDestroyed(Activity a) { }
            });
        }
        refreshLocale();
    }

    /** Re-reads the app language from the JVM default locale (after a language change). */
    public static void refreshLocale() {
        appLanguage = normalizeLanguage(Locale.getDefault().toLanguageTag());
        language = appLanguage;
        currentLanguage = appLanguage;
        currentLocale = appLanguage;
        // Only the language subtag: a default locale of de-AT gives "de" here and "de-AT" in
        // appLanguage.
        languageShort = Locale.getDefault().getLanguage();
    }

    /** After a language change: also the database's language, which the next sync's language list reads. */
    public static void refreshLanguage() {
        refreshLocale();
        // Without a running SDK instance, only the static fields change.
        if (SydalioCore.instance != null) {
            SydalioCore.getDatabase(SydalioCore.instance).language = appLanguage;
        }
    }

    public static void onDraftModeChanged() {
        Logger.info("Draft mode changed, app language %s", appLanguage);
    }

    /** "de_DE" and "de-de" become "de-DE"; script subtags keep their case ("zh-Hant-HK"). */
    public static String normalizeLanguage(String tag) {
        if (tag == null) {
            return null;
        }
        // Underscores become hyphens first because Locale.forLanguageTag accepts only hyphens.
        // Trace: "de_de" becomes "de-de", which parses to language de and region DE and prints as
        // "de-DE".
        return Locale.forLanguageTag(tag.replace('_', '-')).toLanguageTag();
    }

    public static String parseLanguage(String tag) {
        return normalizeLanguage(tag);
    }

    public static Locale localeFor(String tag) {
        // The tag must not be null: normalizeLanguage passes null through, and
        // Locale.forLanguageTag throws a NullPointerException on it.
        return Locale.forLanguageTag(normalizeLanguage(tag));
    }

    public static Locale toLocale(String tag) {
        return localeFor(tag);
    }

    public static Locale localeForLanguage(String tag) {
        return localeFor(tag);
    }

    /** Splits an asset locale ("de", "de-rAT", "de-AT") into short language, long tag and region. */
    public static String[] splitLocale(String locale) {
        // Trace: "de-rAT" becomes "de-AT" and returns {"de", "de-AT", "AT"}; "de" returns {"de",
        // "de", null}. The third element is everything after the first hyphen, so "zh-Hant-HK"
        // yields "Hant-HK".
        String tag = locale.replace("-r", "-").replace('_', '-');
        String[] parts = tag.split("-", 2);
        String appendix = parts.length > 1 ? parts[1] : null;
        return new String[]{parts[0], normalizeLanguage(tag), appendix};
    }

    public static Locale getLocale(Resources resources) {
        return resources.getConfiguration().getLocales().get(0);
    }

    public static void setLocale(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
    }

    public static Context createConfigurationContext(Context context, Configuration configuration) {
        return context.createConfigurationContext(configuration);
    }

    public static Context createContext(Context context, Configuration configuration) {
        return context.createConfigurationContext(configuration);
    }

    public static Context updateContext(ContextWrapper activity, Resources resources, Configuration configuration) {
        // Unlike the two methods above, which return a new context, this changes the given
        // resources in place and returns the passed wrapper itself.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return activity;
    }

    /** Library and SDK resources are not the app's own texts. */
    public static boolean isAllowedKey(String key) {
        if (key == null || key.startsWith("ID_SYDALIO_") || key.startsWith("SYDALIO_")) {
            return false;
        }
        // Library and framework resource names are excluded by prefix. For example,
        // "abc_action_bar_home_description" is rejected, while an app key such as "welcome_title"
        // passes.
        for (String prefix : new String[]{"abc_", "mtrl_", "material_", "m3_", "design_", "androidx_", "fab_", "bottomsheet_", "character_counter_", "clear_text_", "error_icon_", "exposed_dropdown_", "hide_bottom_", "icon_content_", "item_view_", "password_toggle_", "path_password_", "search_menu_", "status_bar_", "appbar_", "searchview_", "side_sheet_", "call_notification_", "not_set", "preference_copied", "summary_collapsed", "v7_preference", "copy", "expand_button_title"}) {
            if (prefix.equals("copy") || prefix.equals("not_set") ? key.equals(prefix) : key.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTranslatableKey(String key) {
        return isAllowedKey(key);
    }

    /** Keys are collected only where strings may be uploaded: a debuggable build. */
    public static boolean canCollectKeys() {
        return isDebugMode();
    }

    /** No override table is bundled with the app. */
    public static String getOverride(String language, String key, String baseLanguage) {
        return null;
    }

    public static boolean isDebugMode() {
        // Before the constructor runs, this reports false, so canCollectKeys is false too.
        return appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    private static boolean hasClass(String name) {
        try {
            // Class.forName also runs the class's static initialiser. A class that exists but
            // fails to link is caught as a LinkageError and counts as absent.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static boolean isRobolectric() {
        // True only when the build fingerprint is exactly this string.
        return "robolectric".equals(Build.FINGERPRINT);
    }

    public static boolean isRunningUiTests() {
        return hasClass("androidx.test.espresso.Espresso");
    }

    public static boolean isRunningInstrumentation() {
        // Robolectric runs are excluded even when the instrumentation registry class is on the
        // class path.
        return !isRobolectric() && hasClass("androidx.test.platform.app.InstrumentationRegistry");
    }

    /** Tests start the SDK once per test. */
    public static boolean isReinitAllowed() {
        return isRobolectric();
    }

    public static boolean isReactNative() {
        return hasClass("com.facebook.react.ReactApplication");
    }

    public static boolean isFlutter() {
        return hasClass("io.flutter.embedding.android.FlutterActivity");
    }

    public static boolean hasNativeIntegration() {
        return true;
    }

    public static List<PluginModule> getPluginModules() {
        return null;
    }

    public static boolean pluginVersionsMatch() {
        return true;
    }

    public static boolean sdkVersionMatches() {
        return true;
    }

    public static String getApplicationId() {
        return appContext != null ? appContext.getPackageName() : null;
    }

    /** The package that holds the app's R classes, when the id names one. */
    public static String getInitialValue(String id) {
        // Returns the id unchanged when a class named id + ".R" can be loaded, and null otherwise,
        // including for a null id.
        return id != null && hasClass(id + ".R") ? id : null;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static Context getCurrentContext() {
        Activity activity = getCurrentActivity();
        // Falls back to the application context when no activity is tracked; before construction
        // both are null.
        return activity != null ? activity : appContext;
    }

    public static List<View> getRootViews() {
        List<View> views = new ArrayList<>();
        Activity activity = getCurrentActivity();
        // Only the current activity's decor view is added, so the list holds at most one view, and
        // none when the window is not yet attached.
        if (activity != null && activity.getWindow() != null) {
            views.add(activity.getWindow().getDecorView());
        }
        return views;
    }

    /** Draws the root views into one bitmap and returns it as PNG. */
    public static ScreenshotData captureScreen(List<View> rootViews) {
        // Sizes start at 1 because Bitmap.createBitmap rejects a zero width or height. A 1080×2340
        // view alongside an unmeasured 0×0 view gives a 1080×2340 bitmap.
        int width = 1;
        int height = 1;
        for (View view : rootViews) {
            width = Math.max(width, view.getWidth());
            height = Math.max(height, view.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : rootViews) {
            // Every view draws from the bitmap's top-left corner, and views later in the list
            // paint over earlier ones.
            view.draw(canvas);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return new ScreenshotData(width, height, png.toByteArray());
    }

    public static boolean shouldUploadImage() {
        return true;
    }

    public static boolean isVerticalOrientation() {
        // Any orientation other than landscape, including square or undefined, counts as vertical.
        return appContext == null || appContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The draft gesture needs four fingers unless the device reports fewer than five touch points. */
    public static boolean useSingleTouchGesture() {
        // Returns false before construction. The jazzhand feature means the screen tracks at least
        // five independent touch points.
        return appContext != null && !appContext.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch.jazzhand");
    }

    /** Asked on API 30 only, where a spinner in an overlay window does not open its dropdown. */
    public static boolean needsTouchWorkaround() {
        return true;
    }

    public static boolean isSubclassOf(Class<?> type, String simpleName) {
        // The walk starts at the type itself and follows superclasses only, not interfaces. It
        // compares simple names, so same-named classes from different packages match, and a null
        // type returns false.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isClassNamed(Class<?> type, String simpleName) {
        // Only the exact class counts; a subclass with another simple name does not match.
        return type != null && type.getSimpleName().equals(simpleName);
    }

    /** HMAC-SHA256 of the text with the app's secret, hex encoded. */
    public static String computeHmac(String text, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(secret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            // A null text throws a NullPointerException here, which the catch below turns into an
            // empty result.
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                // Formatter prints a negative byte as its unsigned value, so -1 becomes "ff". The
                // 32-byte digest gives 64 lowercase hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Logger.error("Could not sign request: %s", e);
            // Callers get an empty signature rather than an exception, and the cause is logged.
            return "";
        }
    }
}
