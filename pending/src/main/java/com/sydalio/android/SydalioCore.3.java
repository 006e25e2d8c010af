/*
 * Keeps one shared instance that holds the context, resources, language settings and translation
 * state, and walks a view tree to gather each visible text and hint with its string key for
 * screenshots. collectStrings visits every view and takes the key from a view tag, from a reverse
 * lookup of the text when show-id mode is on, or from menu resource names, building one entry per
 * string. The static helpers that take an instance simply forward to its private members.
 * buildLanguageList orders the languages to try and appends base-language fallbacks. TouchTracker
 * records where and when a touch began so that later moves can be checked against it.
 */
package com.sydalio.android;

import support.AirohaFlow;
import support.DialogPreferences;
import support.Logger;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import helpers.ActionCallback;
import helpers.DeviceInfo2;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most state is held in public fields that the static helpers and other classes read directly, so
 * the fields act as the shared state of the instance returned by getInstance.
 */
public class SydalioCore {

    public static boolean debugEnabled = true;
    public ActivityCountdown activityTimer;
    public static SydalioCore instance;
    public boolean initialized = false;

    public Context context;
    public Resources resources;
    public DeviceInfo2 core;
    public MissingTranslationTimer timer;
    public String appKey;


    public String baseUrl = "https://sdkapicdn.sydalio.com";
    public String currentLanguage = null;

    public boolean active = false;
    /**
     * The outer map is keyed by one string and each inner map by another; the map itself is final,
     * so callers change its contents rather than replacing it.
     */
    public final HashMap<String, HashMap<String, String>> translations = new HashMap<String, HashMap<String, String>>();

    public boolean active2 = false;

    public SydalioDatabase config = new SydalioDatabase(null);

    /**
     * Marked volatile so that a change made on one thread can be read on another without locking.
     */
    public volatile boolean updating = false;

    public HashMap<Sydalio.PluralRule, String> pluralNames = null;

    public ViewGroup rootView = null;
    public ViewGroup contentView = null;



    /**
     * Returns null only when the root is null; every other failure still returns the entries
     * gathered so far, because the whole walk is wrapped in a catch that returns the partial list.
     */
    private List<TranslatedViewInfo> collectStrings(View rootView) {
        if(rootView == null) {
            Logger.error("collectStringsInView failed : view is null!");
            return null;
        }
        final List<TranslatedViewInfo> strings = new ArrayList<TranslatedViewInfo>();


        try {
            //First get a list of all views like editText, textView etc.
            forEachView(rootView, true, new ActionCallback<View>() {
                @Override
                public void call(final View view) {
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
                                        TranslatedViewInfo elem = buildViewInfoFor(SydalioCore.this, "", currentText.toString(), view);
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
                                final TranslatedViewInfo elem = parentEditText ?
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
                            AirohaFlow internalKey;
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
                                        TranslatedViewInfo elem = buildViewInfoFor(SydalioCore.this, internalKey.getTitleKey(), viewText, view);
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
                                        TranslatedViewInfo elem = buildViewInfoFor(SydalioCore.this, internalKey.getTitleCondensedKey(), viewText, view);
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
                                RecyclerView.ViewHolder holder = ((NavigationMenuView) view).g0(n);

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
                                    AirohaFlow internalKey  = DeviceInfo2.menuKeys.find(viewKey);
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
                            AirohaFlow internalKey;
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
                                        TranslatedViewInfo elem = buildViewInfoFor(SydalioCore.this, internalKey.getTitleKey(), viewText, view);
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
                                        TranslatedViewInfo elem = buildViewInfoFor(SydalioCore.this, internalKey.getTitleCondensedKey(), viewText, view);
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
            pref.getClass().getMethod("setSummaryOn", CharSequence.class).invoke(pref,translate(def.getSummaryOnKey(),null));
        }
        if (def.getSummaryOffKey() != null) {
            pref.getClass().getMethod("setSummaryOff", CharSequence.class).invoke(pref, translate(def.getSummaryOffKey(), null));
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

    // Tracks the position and timing of a touch
    public class TouchTracker {

        /**
         * The starting point and time are set once in the constructor; update only changes the
         * last position, lastTapTime and isTap.
         */
        public PointF startPoint;
        public long startTime;
        public long startDuration;
        public long lastTapTime = -1;
        public boolean isTap = true;
        public float lastX, lastY;
        public boolean moved = false;


        public TouchTracker(PointF p, long eventTime, long dur) {
            startPoint = p;
            startTime = eventTime;
            startDuration = dur;
            lastX = p.x;
            lastY = p.y;
        }

        /**
         * Uses a default start duration of 100 in the same units as the event times.
         */
        public TouchTracker(PointF p, long eventTime) {
            startPoint = p;
            startTime = eventTime;
            startDuration = 100;
            lastX = p.x;
            lastY = p.y;
        }

        /**
         * An unchanged position stores the event time in lastTapTime, and any move resets it to
         * -1. The duration check runs only while lastTapTime is positive, and a longer duration
         * clears isTap, which update never sets back to true.
         */
        public void update(float x, float y, long eventTime) {
            if (x == lastX && y == lastY) {
                lastTapTime = eventTime;
            } else {
                lastTapTime = -1;
            }

            if (lastTapTime > 0)
            {
                long dur = eventTime - lastTapTime;
                if (dur > startDuration)
                    isTap = false;
            }
            lastX = x;
            lastY = y;
        }
    }
}
