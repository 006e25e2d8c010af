/*
 * Holds the SDK's shared state and the entry points that swap app strings for translated ones in
 * views, toolbars, dialogs, menus, string arrays and preference screens. initialize2 stores the
 * context, runs the init runnable in the background or inline, and blocks until the initialized
 * flag is set. The flags on config (loaded, ready) gate most paths, so translation work is skipped
 * until the database has data. Toolbar helpers translate integer resource ids and tag the title or
 * subtitle view with the resource entry name. dispatchTouch drives a long-press countdown and
 * feeds index-paired touch listeners and callbacks.
 */
package com.sydalio.android;

import util.ApplangaMenuInflater;
import util.ApplangaPrefItem;
import util.Logger;
import util.WebViewLocalizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import common.ActionCallback;
import common.DeviceInfo2;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SydalioCore {

    public static final String ERROR_CHAT_TEXT_KEY = "mealSwap.error.chatText";

    /**
     * Base address kept as a public mutable field, so it can be reassigned before initialization.
     */
    public String baseUrl = "https://sdkapicdn.sydalio.com";

    public String appKey;

    /**
     * Static slot for a shared instance; nothing in this class assigns it.
     */
    public static SydalioCore instance;

    public Context context;

    public Resources resources;

    public String currentLanguage = null;

    public boolean loaded = false;

    public boolean draftMode = false;

    /**
     * Declared here but not read or written by any method in this class.
     */
    public MissingTranslationTimer timer;

    public final HashMap<String, HashMap<String, String>> translations = new HashMap<>();

    public boolean active2 = false;

    /**
     * Both of its flags are read here: loaded feeds isActive, and ready guards dispatchTouch,
     * getTranslations and getStringArray.
     */
    public SydalioDatabase config = new SydalioDatabase(null);

    public DeviceInfo2 core;

    /**
     * Volatile because isInitialized reads it on the thread blocked in initialize2, while the init
     * runnable may set it on a background thread.
     */
    public volatile boolean initialized2 = false;

    public static boolean defaultEnabled = true;

    public boolean autoMode = true;

    /**
     * When false, initialize2 runs the init runnable on the calling thread instead of a background
     * thread; it is forced to false under Robolectric.
     */
    public boolean autoUpdate = true;

    /**
     * Combined with config.loaded in isActive, so clearing it switches off touch handling even
     * when translations are loaded.
     */
    public boolean collectEnabled = true;

    public static final String[] KEY_PREFIXES = {"applnga:","aplnga:"};

    /**
     * Index-paired with callbacks: dispatchTouch calls callbacks.get(i) for listeners.get(i), so
     * both lists must be added to and removed from in step.
     */
    public List<TouchListener> listeners = new ArrayList<>();

    public List<ActionCallback<Object>> callbacks = new ArrayList<>();

    public static final long TIMEOUT_MS  = 10000L;

    public static final long DEFAULT_DELAY = 9L;

    public static int hashSeed = 997;

    public static int maxPending = 20;

    public static final String DRAFT_MODE_LABEL = "Enable Draft Mode";

    /**
     * Must be set before touch events arrive, because dispatchTouch calls it directly once config
     * is ready and active.
     */
    public ActivityCountdown activityTimer;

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

        if (autoUpdate) {
            runOnBackgroundThread(initRunnable);
        } else {
            initRunnable.run();
        }

        // Waits on the runnable's monitor until isInitialized() is true. This only ends if the
        // code that sets initialized2 also notifies on initRunnable, unless the wait is
        // interrupted.
        synchronized(initRunnable) {
            try {
                // The while loop rather than a single wait also guards against spurious wakeups
                // and against init finishing before the wait begins.
                while (!isInitialized()) {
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
    public void dispatchTouch(MotionEvent event, Activity activity) {
        // Touch events are ignored entirely, including forwarding to listeners, until config is
        // ready and isActive() holds.
        if (!config.ready || !isActive()) {
            return;
        }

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
            }
        }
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
                actionBar.setSubtitle(translate((int) title, ""));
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
                actionBar.setTitle(translate((int) title, ""));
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
            CharSequence translatedHint = translate(fallbackStringId, hint != null ? hint.toString() : "");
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
                setHintMethod.invoke(textView, translate(fallbackStringId, hint.toString()));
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
        CharSequence translatedText = translate(fallbackStringId, originalText != null ? originalText.toString() : "");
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
        CharSequence translatedText = translate(fallbackStringId, originalText != null ? originalText.toString() : "");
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
                appcompatactionBar.setTitle(translate((int) title, ""));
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
                appcompatactionBar.setSubtitle(translate((int) title, ""));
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
        return builder.setMessage(translate(stringId, null));
    }

    /**
     * Returns the string array for the resource id, translated when translation is enabled.
     */
    public String[] getStringArray(int arrayId) {
        // Translation goes by the resource entry name; with translation off or config not ready,
        // the plain resource array is returned.
        if (config.ready && autoMode) {
            return resolveStringArray(resources.getResourceEntryName(arrayId), arrayId);
        }
        return resources.getStringArray(arrayId);
    }

    public AlertDialog.Builder localizeNegativeButton(AlertDialog.Builder builder, int stringId, DialogInterface.OnClickListener listener) {
        try {
            // On any exception the stack trace is printed and null is returned instead of the
            // builder, so chained builder calls must handle null.
            return builder.setNegativeButton(translate(stringId, null), listener);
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
        return new ApplangaMenuInflater(context, inflater);
    }

    public MenuInflater wrapMenuInflater(MenuInflater inflater) {
        // Uses the context stored earlier, unlike getMenuInflater, which first replaces it.
        return new ApplangaMenuInflater(context, inflater);
    }

    public AlertDialog.Builder localizePositiveButton(AlertDialog.Builder builder, int stringId, DialogInterface.OnClickListener listener) {
        try {
            return builder.setPositiveButton(translate(stringId, null), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public androidx.appcompat.app.AlertDialog.Builder localizeSupportDialogMessage(androidx.appcompat.app.AlertDialog.Builder builder, int stringId) {
        return builder.setMessage(translate(stringId, null));
    }

    public androidx.appcompat.app.AlertDialog.Builder localizeSupportPositiveButton(androidx.appcompat.app.AlertDialog.Builder builder, int stringId,
            DialogInterface.OnClickListener listener) {
        try {
            return builder.setPositiveButton(translate(stringId, null), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public androidx.appcompat.app.AlertDialog.Builder localizeSupportNegativeButton(androidx.appcompat.app.AlertDialog.Builder builder, int stringId,
            DialogInterface.OnClickListener listener) {
        try {
            return builder.setNegativeButton(translate(stringId, null), listener);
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
                ApplangaPrefItem currentPrefs = DeviceInfo2.preferenceItems.findItem(resourceEntryName, key);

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

    /**
     * Custom touch listener that can hook into the activity touch steam.
     */
    public interface TouchListener {
        void onTouchEvent(final MotionEvent event);
        /**
         * Checked after each event; while true, the callback at the same list index is called with
         * a null result.
         */
        boolean isDone();
    }
}
