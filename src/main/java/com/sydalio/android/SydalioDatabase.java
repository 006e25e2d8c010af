/*
 * Keeps translations in memory as language, then group name, then key to StringEntry. The
 * constructor loads them once from the stored file, and host responses later replace them group by
 * group. The constructor reads the settings resource first; if that fails it returns with isValid
 * and the other flags false and no store file, so later saves write nothing. parseResponse merges
 * and then saves the whole map back, so after a successful parse the file holds everything in
 * memory. Lookups search every group of a language and return the first match, and HashMap order
 * decides between groups that share a key.
 */
package com.sydalio.android;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import util.DeviceInfo2;
import util.Logger;

/**
 * The app's translations and settings. The settings (appId, apiSecret, baseLanguage, languages) come
 * from the raw resource sydalio_settings; translations come from the host and are kept in
 * files/sydalio/translations.json between starts.
 *
 * Host response and stored file share one format:
 * {"lastVersion": 7, "data": {"de": {"main": {"version": 7, "entries": {"key": "Hallo" | {"translated": …,
 * "draft": …, "pending": …, "original": …}}}}}}. A group sent again replaces the stored group.
 */
public class SydalioDatabase {

    /** The texts one key has in one language. */
    public static class StringEntry {
        public String original;
        /**
         * Any of these may be null; for an entry stored as a plain string, merge fills only
         * translated.
         */
        public String translated;
        public String draft;
        public String pending;
    }

    private static class Group {
        /**
         * The version the host sent for the group, 0 when it sent none.
         */
        int version;
        final HashMap<String, StringEntry> entries = new HashMap<>();
    }

    public String appId;
    public String apiSecret;
    public String hmacKey;
    /**
     * The highest lastVersion seen so far; merge only ever raises it.
     */
    public int lastVersion = 0;
    /**
     * These four flags become true together, and only after the settings resource has been read;
     * any failure there leaves all of them false.
     */
    public boolean isValid = false;
    public boolean ready = false;
    public boolean loaded = false;
    public boolean enabled = false;
    public boolean localStringsEnabled = true;
    public String baseLanguage = "en";
    public String defaultLanguage = "en";
    public String language = "en";

    /**
     * Holds the languages from settings plus every language a merge has seen.
     */
    private final Set<String> languages = new HashSet<>();
    private final HashMap<String, HashMap<String, Group>> data = new HashMap<>();
    /**
     * Null when there was no context or the settings failed, which turns save into a no-op.
     */
    private File storeFile;

    public SydalioDatabase(Context context) {
        if (context == null) {
            // Without a context nothing is read, so the object stays invalid and keeps its default
            // languages.
            return;
        }
        try {
            // getIdentifier returns 0 for a missing resource, and openRawResource then throws; the
            // catch below handles that.
            int id = context.getResources().getIdentifier("sydalio_settings", "raw", context.getPackageName());
            try (InputStream in = context.getResources().openRawResource(id)) {
                JSONObject settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                appId = settings.getString("appId");
                apiSecret = settings.getString("apiSecret");
                // The HMAC key is the API secret itself.
                hmacKey = apiSecret;
                baseLanguage = settings.optString("baseLanguage", baseLanguage);
                defaultLanguage = baseLanguage;
                // With the has check in the loop condition, a missing languages array gives zero
                // passes instead of an exception.
                for (int i = 0; settings.has("languages") && i < settings.getJSONArray("languages").length(); i++) {
                    languages.add(settings.getJSONArray("languages").getString(i));
                }
                // The base language always counts as available, even when the list leaves it out.
                languages.add(baseLanguage);
            }
        } catch (Exception e) {
            // Any failure, including a missing appId or apiSecret, ends setup here with every flag
            // still false.
            Logger.error("Error 174 - Sydalio settings could not be read: %s", e);
            return;
        }
        DeviceInfo2.baseLanguage = baseLanguage;
        DeviceInfo2.baseLocale = baseLanguage;
        DeviceInfo2.defaultLanguage = baseLanguage;
        // The current language comes from DeviceInfo2, not from the settings.
        language = DeviceInfo2.appLanguage;
        isValid = ready = enabled = loaded = true;
        storeFile = new File(new File(context.getFilesDir(), "sydalio"), "translations.json");
        // A missing file is normal on a first start; an unreadable one is only logged, and memory
        // keeps whatever merge took in before it failed.
        if (storeFile.exists()) {
            try (Reader reader = Files.newBufferedReader(storeFile.toPath(), StandardCharsets.UTF_8)) {
                merge(new JSONObject(readAll(reader)));
            } catch (Exception e) {
                Logger.warn("Stored translations could not be read: %s", e);
            }
        }
    }

    private static String readAll(Reader reader) throws java.io.IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader in = new BufferedReader(reader);
        for (String line; (line = in.readLine()) != null; ) {
            // Lines are joined again with newlines, which the JSON parser treats as whitespace.
            text.append(line).append('\n');
        }
        return text.toString();
    }

    /** Reads a host response, stores its groups and returns false when it is not valid JSON. */
    public synchronized boolean parseResponse(Reader response) {
        try {
            merge(new JSONObject(readAll(response)));
            // Save runs only after merge succeeds; if saving throws, false comes back although
            // memory already holds the new groups.
            save();
            return true;
        } catch (Exception e) {
            Logger.error("Error 175 - Could not parse translations: %s", e.getMessage());
            return false;
        }
    }

    private void merge(JSONObject json) throws JSONException {
        // Example: with 7 stored, a response carrying 5 leaves 7, and a response without
        // lastVersion counts as 0 and changes nothing.
        lastVersion = Math.max(lastVersion, json.optInt("lastVersion", 0));
        JSONObject langs = json.optJSONObject("data");
        // A response without data changes only lastVersion.
        for (Iterator<String> l = langs == null ? null : langs.keys(); l != null && l.hasNext(); ) {
            String lang = l.next();
            languages.add(lang);
            // A language keeps the groups a response does not name; only the named groups are
            // replaced.
            HashMap<String, Group> groups = data.computeIfAbsent(lang, k -> new HashMap<>());
            JSONObject groupsJson = langs.getJSONObject(lang);
            for (Iterator<String> g = groupsJson.keys(); g.hasNext(); ) {
                String name = g.next();
                JSONObject groupJson = groupsJson.getJSONObject(name);
                // Each group is built fresh, so a key the host drops from a group does not linger
                // from the old copy.
                Group group = new Group();
                group.version = groupJson.optInt("version", 0);
                JSONObject entries = groupJson.optJSONObject("entries");
                for (Iterator<String> k = entries == null ? null : entries.keys(); k != null && k.hasNext(); ) {
                    String key = k.next();
                    StringEntry entry = new StringEntry();
                    JSONObject fields = entries.optJSONObject(key);
                    // A plain string value carries only the translated text; an object can carry
                    // all four fields, and any field it lacks stays null.
                    if (fields == null) {
                        entry.translated = entries.getString(key);
                    } else {
                        entry.translated = fields.optString("translated", null);
                        entry.draft = fields.optString("draft", null);
                        entry.pending = fields.optString("pending", null);
                        entry.original = fields.optString("original", null);
                    }
                    group.entries.put(key, entry);
                }
                groups.put(name, group);
            }
        }
    }

    private void save() throws Exception {
        // There is no store file when the settings failed, so nothing is written.
        if (storeFile == null) {
            return;
        }
        JSONObject langs = new JSONObject();
        for (Map.Entry<String, HashMap<String, Group>> lang : data.entrySet()) {
            JSONObject groups = new JSONObject();
            for (Map.Entry<String, Group> group : lang.getValue().entrySet()) {
                JSONObject entries = new JSONObject();
                for (Map.Entry<String, StringEntry> e : group.getValue().entries.entrySet()) {
                    // With org.json, put with a null value leaves the key out, so null fields are
                    // absent from the file and come back as null through merge.
                    entries.put(e.getKey(), new JSONObject().put("translated", e.getValue().translated)
                            .put("draft", e.getValue().draft).put("pending", e.getValue().pending)
                            .put("original", e.getValue().original));
                }
                groups.put(group.getKey(), new JSONObject().put("version", group.getValue().version).put("entries", entries));
            }
            langs.put(lang.getKey(), groups);
        }
        // Creates the sydalio folder on the first save; the file is rewritten whole each time.
        storeFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(storeFile)) {
            out.write(new JSONObject().put("lastVersion", lastVersion).put("data", langs).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public synchronized int getGroupVersion(String group, String lang) {
        HashMap<String, Group> groups = data.get(lang);
        Group g = groups == null ? null : groups.get(group);
        // Gives 0 for an unknown language or group, the same value as a stored group without a
        // version.
        return g == null ? 0 : g.version;
    }

    public synchronized boolean hasLanguage(String lang) {
        // A language counts when the settings name it or data holds it; null is never known.
        return lang != null && (languages.contains(lang) || data.containsKey(lang));
    }

    /**
     * Gives the same answer as hasLanguage, as do isLanguageSupported and contains.
     */
    public boolean isLanguageIncluded(String lang) {
        return hasLanguage(lang);
    }

    public boolean isLanguageSupported(String lang) {
        return hasLanguage(lang);
    }

    public boolean contains(String lang) {
        return hasLanguage(lang);
    }

    public synchronized boolean hasEntry(String lang) {
        // Unlike hasLanguage, this is true only when translations are stored for the language.
        return data.containsKey(lang);
    }

    public synchronized StringEntry findEntry(String key, String lang) {
        HashMap<String, Group> groups = data.get(lang);
        // When two groups hold the same key, HashMap order decides which one wins.
        for (Group group : groups == null ? java.util.Collections.<Group>emptyList() : groups.values()) {
            StringEntry entry = group.entries.get(key);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    /** The translated text, "" for a key known without translation, or null for an unknown key. */
    public String lookupStored(String key, String lang) {
        StringEntry entry = findEntry(key, lang);
        if (entry == null) {
            return null;
        }
        // Example: a key stored with only a draft gives "" here, not null, so callers can tell it
        // apart from an unknown key.
        return entry.translated != null ? entry.translated : "";
    }

    public synchronized String findKeyForText(String text, String lang) {
        HashMap<String, Group> groups = data.get(lang);
        for (Group group : groups == null ? java.util.Collections.<Group>emptyList() : groups.values()) {
            for (Map.Entry<String, StringEntry> e : group.entries.entrySet()) {
                // Returns the first key whose translation equals text, so two keys with the same
                // text give either one; entries without a translation never match, and text must
                // not be null.
                if (text.equals(e.getValue().translated)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    public synchronized HashMap<String, String> getTranslations(String lang) {
        HashMap<String, Group> groups = data.get(lang);
        if (groups == null) {
            // Gives null, not an empty map, when no groups are stored for the language.
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        for (Group group : groups.values()) {
            for (Map.Entry<String, StringEntry> e : group.entries.entrySet()) {
                // A key found in several groups ends up with the value from the last group
                // iterated, and that value may be null.
                map.put(e.getKey(), e.getValue().translated);
            }
        }
        return map;
    }

    public synchronized void logState() {
        Logger.verbose("Database appId %s valid %s languages %s stored %s lastVersion %d", appId, isValid, languages, data.keySet(), lastVersion);
    }
}
