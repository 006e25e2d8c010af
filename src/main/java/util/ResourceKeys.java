/*
 * Scans the app's compiled menu and preference XML for the element whose id or key attribute names
 * a wanted entry. For that element it returns a DialogPreferences holding the entry names of its
 * string and array references. Named lookups resolve a resource id through
 * Resources.getIdentifier, while find tries every field of the app's R$menu class in turn. Every
 * path ends in read, which yields null on no match or on any error.
 */
package util;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;

import support.DialogPreferences;

/**
 * Finds the string keys of menu items and preferences by reading the app's menu and preference
 * XML resources: menu items by their android:id, preferences by their android:key.
 */
public class ResourceKeys {
    private final Resources resources;
    private final String packageName;

    public ResourceKeys(Resources resources, String packageName) {
        this.resources = resources;
        this.packageName = packageName;
    }

    public DialogPreferences getMenuItem(String menuName, String idName) {
        // getIdentifier yields 0 for an unknown name, and read turns that into null.
        return read(resources.getIdentifier(menuName, "menu", packageName), "id", idName);
    }

    /** Looks the item id up in every menu of the app. */
    public DialogPreferences find(String idName) {
        try {
            // Reflection over the generated R$menu class: each public int field holds a menu
            // resource id, and the first menu containing the id wins. A missing class ends the
            // search with null.
            for (Field field : Class.forName(packageName + ".R$menu").getFields()) {
                // read catches its own exceptions, so only reflection failures reach the catch
                // below.
                DialogPreferences item = read(field.getInt(null), "id", idName);
                if (item != null) {
                    return item;
                }
            }
        } catch (Exception e) {
            Logger.verbose("No menu resources: %s", e);
        }
        return null;
    }

    public DialogPreferences getPreference(String xmlName, String key) {
        return read(resources.getIdentifier(xmlName, "xml", packageName), "key", key);
    }

    public DialogPreferences findItem(String xmlName, String key) {
        return getPreference(xmlName, key);
    }

    private DialogPreferences read(int xmlId, String idAttribute, String wanted) {
        // A zero id means the resource name did not resolve.
        if (xmlId == 0 || wanted == null) {
            return null;
        }
        // try-with-resources closes the parser on every exit, including the early return on a
        // match.
        try (XmlResourceParser parser = resources.getXml(xmlId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Each start tag gets a fresh item, so attributes of earlier elements never leak
                // into the one returned.
                DialogPreferences item = new DialogPreferences();
                boolean match = false;
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    // Attributes written as @id/... or @string/... carry a resource id; literal
                    // text gives 0.
                    int ref = parser.getAttributeResourceValue(i, 0);
                    if (name.equals(idAttribute)) {
                        // A referenced id compares by entry name, so android:id="@+id/save"
                        // matches "save"; a literal key compares as text.
                        String value = ref != 0 ? resources.getResourceEntryName(ref) : parser.getAttributeValue(i);
                        match = wanted.equals(value);
                    } else if (ref != 0) {
                        String type = resources.getResourceTypeName(ref);
                        // Only string and array references are kept, stored under the attribute
                        // name; title="@string/save_title" is stored as title → save_title.
                        if (type.equals("string") || type.equals("array")) {
                            item.put(name, resources.getResourceEntryName(ref));
                        }
                    }
                }
                if (match) {
                    return item;
                }
            }
        } catch (Exception e) {
            // Parse errors are logged and the method returns null, the same result as no match.
            Logger.warn("Could not read keys of %s: %s", wanted, e);
        }
        return null;
    }
}
