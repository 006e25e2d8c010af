/*
 * Reads the app's bundled string, plural and array resources for every asset locale. It stores the
 * values that differ from the base-language values in the shared translations map, keyed by long
 * language code, and queues them when anything is there. The R$string, R$plurals and R$array
 * classes are found by reflection from appKey. Two base-language reference maps are built, then
 * each locale is read through a Resources object created for that locale. Plain locales record
 * their values per short language, so locales with an appendix keep only values that differ from
 * that record. All reads and writes of translations happen while holding its monitor.
 */
package com.sydalio.android;

import common.Logger;
import common.PluralRules;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import util.DeviceInfo2;

public class SydalioCore {
    /**
     * Used to build per-locale configuration contexts and to supply the package name for
     * identifier lookups.
     */
    public Context context;
    public String currentLanguage = null;
    public boolean active = false;

    public boolean autoOcr = false;

    public static final String LOCAL_CONVERTED_KEY = "isLocalConverted";

    public String appKey;

    /**
     * Long language code, then resource key, then text. Plural entries are keyed "name[ruleName]"
     * and array entries "name[index]". A language's whole inner map is replaced by each run that
     * finds anything for it.
     */
    public final HashMap<String, HashMap<String, String>> translations = new HashMap<>();
    /**
     * Supplies baseLanguage, localStringsEnabled and isLanguageIncluded to the local-strings scan.
     */
    public SydalioDatabase config = new SydalioDatabase(null);


    public boolean checked = false;
    public boolean collectEnabled = true;

    /**
     * Must be set before fillMissingLocalStrings runs, because that method calls getAssets and
     * getConfiguration on it without a null check.
     */
    public Resources resources;

    /**
     * Must hold a name for every rule PluralRules can return once an R$plurals class exists; the
     * name becomes part of each plural key.
     */
    public HashMap<Sydalio.PluralRule, String> pluralNames = null;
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

                final Resources base_res = DeviceInfo2.createConfigurationContext(context, localConfig).getResources();
                DeviceInfo2.setLocale(localConfig, new Locale(""));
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

}
