package support;

import java.util.HashMap;
import java.util.Map;

/**
 * The string keys of one menu item or preference, read from its XML resource: each attribute that
 * names a string (or array) resource maps to that resource's entry name, e.g. title → "menu_home".
 */
public class DialogPreferences {
    private final Map<String, String> keys = new HashMap<>();

    public void put(String attribute, String resourceName) {
        keys.put(attribute, resourceName);
    }

    public String getTitle() {
        return keys.get("title");
    }

    public String getTitleKey() {
        return getTitle();
    }

    public String getTitleCondensed() {
        return keys.get("titleCondensed");
    }

    public String getTitleCondensedKey() {
        return getTitleCondensed();
    }

    public String getSummary() {
        return keys.get("summary");
    }

    public String getSummaryKey() {
        return getSummary();
    }

    public String getSummaryOn() {
        return keys.get("summaryOn");
    }

    public String getSummaryOnKey() {
        return getSummaryOn();
    }

    public String getSummaryOff() {
        return keys.get("summaryOff");
    }

    public String getSummaryOffKey() {
        return getSummaryOff();
    }

    public String getSwitchTextOn() {
        return keys.get("switchTextOn");
    }

    public String getSwitchTextOff() {
        return keys.get("switchTextOff");
    }

    public String getDialogTitle() {
        return keys.get("dialogTitle");
    }

    public String getDialogMessage() {
        return keys.get("dialogMessage");
    }

    public String getPositiveButtonText() {
        return keys.get("positiveButtonText");
    }

    public String getNegativeButtonText() {
        return keys.get("negativeButtonText");
    }

    public String getEntries() {
        return keys.get("entries");
    }

    public String getEntriesResName() {
        return getEntries();
    }
}
