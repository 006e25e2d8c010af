/*
 * Resolves translation keys and Android resource ids to display text, and applies that text to
 * menus, preference screens, dialog builders and toolbars. resolveString and resolveStringArray
 * check config.enabled and autoMode. When both are set they query stored translations in a fixed
 * language order (app language, zh-Hant for zh-Hant-HK, device language, base language) and then
 * fall back to bundled resources; otherwise they use the local path. setLanguage saves the chosen
 * code in shared preferences and calls applyLocale, which rebuilds the context used by later
 * lookups. The public fields are mutable state shared by all these methods, and the static methods
 * only forward to an instance.
 */
package com.sydalio.android;

import support.AirohaFlow;
import support.DialogPreferences;
import support.Logger;
import support.MenuHolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;
import util.ActionCallback;
import util.DeviceInfo2;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import dialog.DialogBuilder;

public class SydalioCore
{

    /**
     * Shared-preference keys; setLanguage writes LANGUAGE_KEY when a language is chosen and
     * removes it when the choice is cleared.
     */
    public static final String ENABLED_KEY        = "SydalioIsEnabled";
    public static final String LANGUAGE_KEY       = "SydalioLanguage";
    public static final String DRAFT_MODE_KEY     = "isInDraftMode";
    public static final String LOCAL_CONVERTED_KEY = "isLocalConverted";
    public static final String LAST_MAU_KEY       = "SydalioLastMAU";
    public static final String CDN_URL            = "https://sdkapicdn.sydalio.com";

    public static boolean debugEnabled             = true;

    public boolean                      initialized = false;
    public static boolean               defaultEnabled = true;

    public Context             context;
    public Resources          resources;
    public DeviceInfo2 core;
    public List<String>        allowedHosts;

    public String appKey;
    public String currentLanguage   = null;
    public boolean showIdMode    = false;
    public boolean draftMode       = false;

    public boolean autoOcr       = false;

    public MissingTranslationTimer timer;
    public ActivityCountdown activityCountdown;

    /**
     * Outer key is a language tag and inner map is key to value; the reference is final but both
     * map levels stay mutable.
     */
    public final HashMap<String, HashMap<String, String>> translations = new HashMap<String, HashMap<String, String>>();
    public List<String> pendingKeys;
    
    public boolean active = false;
    public SydalioDatabase config = new SydalioDatabase(null);
    public boolean checked = false;
    public boolean debugLogging = false;
    /**
     * Set by resolveString when it meets the one traced key, and cleared when that key finishes
     * the translation path; while set, each resolution step logs verbosely.
     */
    public boolean flagU  = false;

    public volatile boolean initialized2   = false;
    /**
     * Together with config.enabled this decides whether string and array lookups consult stored
     * translations or go straight to local resources.
     */
    public boolean autoMode = true;
    public boolean cacheEnabled = false;
    public List<TouchListener> listeners = new ArrayList<>();
    public List<ActionCallback<Object>> callbacks = new ArrayList<>();
    /**
     * Bound to the main looper, so anything posted through getHandler runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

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

            String sydaLioValue = lookupTranslation(key, id, langTagDevice);
            if (sydaLioValue == null || sydaLioValue.isEmpty()) {
                // A missing zh-Hant-HK value is retried under zh-Hant, or under the code
                // languageMappings gives for zh-Hant when one exists.
                if(langTagDevice.equals("zh-Hant-HK")){
                    if(key.equals("mealSwap.error.chatText")){
                        Logger.verbose("SydalioHF value null, trying zh-Hant-HK");
                    }
                    String languageCode = DeviceInfo2.languageMappings.containsKey("zh-Hant") ?
                            DeviceInfo2.languageMappings.get("zh-Hant") : "zh-Hant";
                    sydaLioValue = lookupTranslation(key, id, languageCode);
                }
            }

            // The device language is only tried when it differs from the app language, so the same
            // tag is not looked up twice.
            if (!deviceLanguage.contentEquals(langTagDevice) && (sydaLioValue == null || sydaLioValue.isEmpty())) {
                if(key.equals("mealSwap.error.chatText")){
                    Logger.verbose("SydalioHF value null, trying deviceLanguage");
                }
                sydaLioValue = lookupTranslation(key, id, deviceLanguage);
            }

            // The base language is the last stored-translation attempt; any remaining null or
            // empty value moves on to bundled resources.
            if (sydaLioValue == null || sydaLioValue.isEmpty()) {
                if(key.equals("mealSwap.error.chatText")){
                    Logger.verbose("SydalioHF value null, trying baseLanguage");
                }
                sydaLioValue = lookupTranslation(key, id, baseLanguage);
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
     * activity-derived context is applied last, so it wins, and the result is logged.
     */
    private void applyLocale(Locale defLocale) {
        Locale.setDefault(defLocale);
        context.getApplicationContext().getResources();
        // Copy constructor, so the locale is set on a new Configuration rather than on the one
        // returned by resources.
        Configuration conf = new Configuration(resources.getConfiguration());
        DeviceInfo2.setLocale(conf, defLocale);
        setContext(DeviceInfo2.createContext(context, conf));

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
                String translatedString = lookupTranslation(key, -1, currentLang);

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
        return builder.setTitle(translate(id, null));
    }

    /**
     * If the builder call throws, the stack trace is printed and null is returned, so chained
     * callers must handle a null builder.
     */
    public AlertDialog.Builder setDialogNeutralButton(AlertDialog.Builder builder, int id, DialogInterface.OnClickListener onClickListener) {
        try {
            return builder.setNeutralButton(translate(id, null), onClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public DialogBuilder setDialogMessage(DialogBuilder builder, int id) {
        return builder.setMessage(translate(id, null));
    }

    /**
     * The translated text of the id is handed to the builder and its return value is passed back.
     */
    public androidx.appcompat.app.AlertDialog.Builder setAppCompatTitle(androidx.appcompat.app.AlertDialog.Builder builder, int id) {
        return builder.K(translate(id, null));
    }


    public DialogBuilder setDialogNegativeButton(DialogBuilder builder, int id, DialogInterface.OnClickListener onClickListener) {
        try {
            return builder.setNegativeButton(translate(id, null), onClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public androidx.appcompat.app.AlertDialog.Builder setAppCompatNegativeButton(androidx.appcompat.app.AlertDialog.Builder builder, int id, DialogInterface.OnClickListener onClickListener) {
        try {
            return builder.v(translate(id, null), onClickListener);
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
                AirohaFlow md = DeviceInfo2.metadata.getMenuItem(menuName, idName);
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
        for (int i=0; i<preferenceGroup.w1(); i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                localizePreferences(preferenceResID, (PreferenceGroup) preference);
            }

            DialogPreferences md = DeviceInfo2.metadata.getPreference(resources.getResourceEntryName(preferenceResID), preference.y());
            if (md != null) {
                if (md.getTitle() != null) {
                    preference.g1(translateKey(md.getTitle(), null));
                }
                if (md.getSummary() != null) {
                    preference.d1(translateKey(md.getSummary(), null));
                }
                if(preference instanceof DialogPreference) {
                    DialogPreference dialog = (DialogPreference)preference;
                    if (md.getDialogTitle() != null) {
                        dialog.A1(translateKey(md.getDialogTitle(), null));
                    }
                    if (md.getDialogMessage() != null) {
                        dialog.C1(translateKey(md.getDialogMessage(), null));
                    }
                    if (md.getPositiveButtonText() != null) {
                        dialog.E1(translateKey(md.getPositiveButtonText(), null));
                    }
                    if (md.getNegativeButtonText() != null) {
                        dialog.G1(translateKey(md.getNegativeButtonText(), null));
                    }
                    if(preference instanceof ListPreference) {
                        ListPreference lpref = (ListPreference)preference;
                        if (md.getEntries() != null) {
                            lpref.O1(getStringArrayByName(md.getEntries()));
                        }
                    } else if(preference instanceof MultiSelectListPreference) {
                        MultiSelectListPreference mpref = (MultiSelectListPreference)preference;
                        String entryName = md.getEntries();
                        if (entryName != null) {
                            mpref.N1(getStringArrayByName(entryName));
                        }
                    }
                } else if (preference instanceof TwoStatePreference) {
                    TwoStatePreference tpref = (TwoStatePreference)preference;
                    if (md.getSummaryOn() != null) {
                        tpref.z1(translateKey(md.getSummaryOn(), null));
                    }
                    if (md.getSummaryOff() != null) {
                        tpref.x1(translateKey(md.getSummaryOff(), null));
                    }
                    if (preference instanceof SwitchPreference) {
                        SwitchPreference spref = (SwitchPreference)preference;
                        if (md.getSwitchTextOn() != null) {
                            spref.H1(translateKey(md.getSwitchTextOn(), null));
                        }
                        if (md.getSwitchTextOff() != null) {
                            spref.F1(translateKey(md.getSwitchTextOff(), null));
                        }
                    }
                }
                if(preference instanceof PreferenceGroup) {
                    localizePreferences(preferenceResID, (PreferenceGroup)preference);
                }
            } else {
                Logger.warn("Preference item with title : '%s' has no key! Sydalio can translate preferences only if each item has a different key - rebuild your project and review your gradle logs or Sydalio documentation.", preference.Q());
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
            localizeSupportPreferences(preferenceResID, screen);
        }
    }

    public DialogBuilder setDialogPositiveText(DialogBuilder builder, int id) {
        return builder.setTitle(translate(id, null));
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
    public DialogBuilder setDialogPositiveButton(DialogBuilder builder, int id, DialogInterface.OnClickListener onClickListener) {
        try {
            return builder.setPositiveButton(translate(id, null), onClickListener);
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
}
