/*
 * Exposes the library's public entry points as static methods that route into the shared
 * SydalioCore singleton returned by SydalioCore.get(). Most methods first call checkInitialized,
 * which passes only when the core is both initialized and has translation enabled. When it passes,
 * the call goes to the core. When it fails, the method falls back to a platform or builder call,
 * or it returns the key, a "resource id: N" placeholder, null or false, or it only logs.
 * initialize must therefore run before translated results appear. A few methods skip the check and
 * reach the core, or the static config field, directly.
 */
package com.sydalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import api.ActionCallback;
import api.Config;
import api.ContextDialog;
import api.ResultCallback;

import java.util.HashMap;
import java.util.List;

import util.Logger;
import util.PluralRules;

/**
 * It is the primary class of the Sydalio Android library.
 */
public final class Sydalio {

    /**
     * Compared only in getTranslatedString's uninitialized branch. The check uses ==, so it
     * matches this same String instance, such as the constant itself or an equal literal, which
     * Java interns.
     */
    public static final String TEST_KEY = "mealSwap.error.chatText";

    /**
     * Initializes the Sydalio sdk with the application context.
     */
    public static void initialize(Context context) {
        // Delegates to initialize2 on the singleton. Until isInitialized and isConfigured both
        // report true, every guarded method here returns its fallback.
        SydalioCore.get().initialize2(context);
    }

    /**
     * The flag is passed to the core's setShowIdMode. No Logger setting is changed by this method.
     */
    public static void setLoggingEnabled(boolean enabled) {
        SydalioCore.get().setShowIdMode(enabled);
    }

    /**
     * Gets the current sdk version of the Library
     *
     * @return String representation of the version.
     */
    public static String getVersion() {
        // A literal constant, returned without reading any build metadata or touching the core.
        return "3.0.164";
    }

    /**
     * Assigns the static field directly, with no get() call and no initialization check, so it can
     * run before initialize.
     */
    public static void setConfig(Config settings) {
        SydalioCore.networkHelper = settings;
    }

    /**
     * Returns true if Sydalio is initialized and configured. Otherwise the calling
     * method is logged and false is returned.
     */
    public static boolean checkInitialized() {
        // Both conditions are required, and isConfigured means the core reports translation
        // enabled. For example, initialized with translation disabled yields false plus the
        // warning.
        boolean configured = Sydalio.isInitialized() && Sydalio.isConfigured();
        if (configured) {
            return true;
        }
        // index 3 is the caller of the Sydalio method that ran this check
        StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        // The warning names the caller's method and is logged on every guarded call that fails,
        // not once per process.
        String methodName = element.getMethodName();
        Logger.warnFormatted("Call to method %s before Sydalio has been initialized!", methodName);
        return false;
    }

    public static boolean isInitialized() {
        return SydalioCore.get().isInitialized();
    }

    /**
     * Reads isTranslationEnabled, so "configured" here follows that flag alone.
     */
    public static boolean isConfigured() {
        return SydalioCore.get().isTranslationEnabled();
    }

    /**
     * Delegates to restoreLanguage. Before initialization nothing happens apart from the warning.
     */
    public static void refreshTranslations() {
        if (checkInitialized()) {
            SydalioCore.get().restoreLanguage();
        }
    }

    /**
     * The answer comes from the core's setLanguage, called with the key. It is false when the
     * check fails.
     */
    public static boolean hasKey(String key) {
        if (checkInitialized()) {
            return SydalioCore.get().setLanguage(key);
        }
        return false;
    }

    /**
     * Runs checkInitialized twice, here and inside hasKey. When not initialized the callback is
     * never invoked, unlike loadTranslations, which reports false. A missing key reports false to
     * a non-null callback.
     */
    public static void loadIfKeyExists(String keyName, final ResultCallback callback) {
        if (checkInitialized()) {
            if (Sydalio.hasKey(keyName)) {
                loadTranslations(callback);
            } else if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Passes null for both filter lists. When not initialized, a non-null callback gets false at
     * once instead of waiting on the core.
     */
    public static void loadTranslations(final ResultCallback callback) {
        if (checkInitialized()) {
            SydalioCore.get().syncTranslations(null, null, callback);
        } else if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Forwards filterValues and filterKeys unchanged and in that order. The failure path matches
     * loadTranslations.
     */
    public static void loadTranslationsForKeys(List<String> filterValues, List<String> filterKeys, final ResultCallback callback) {
        if (checkInitialized()) {
            SydalioCore.get().syncTranslations(filterValues, filterKeys, callback);
        } else if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * @see #loadTranslationsForKeys(List, List, ResultCallback)
     */
    @Deprecated
    public static void loadTranslationsLegacy(List<String> filterValues, List<String> filterKeys, final ResultCallback callback) {
        // Same body as loadTranslationsForKeys, calling syncTranslations with identical
        // arguments.
        if (checkInitialized()) {
            SydalioCore.get().syncTranslations(filterValues, filterKeys, callback);
        } else if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Uses replace false and no callback. None of the download variants reports anything when the
     * check fails, so a callback passed to them never fires before initialization.
     */
    public static void downloadTranslations(final String language, final List<String> keys) {
        if (checkInitialized()) {
            SydalioCore.get().fetchTranslations(language, keys, false, null);
        }
    }

    /**
     * Calls the same fetchTranslations as the async variant, only with the caller's
     * replaceExisting. Any blocking behaviour is decided inside the core.
     */
    public static void downloadTranslationsSync(final String language, final List<String> keys, final boolean replaceExisting) {
        if (checkInitialized()) {
            SydalioCore.get().fetchTranslations(language, keys, replaceExisting, null);
        }
    }

    /**
     * Uses a separate core method that also receives replaceKey. The result callback is dropped
     * when not initialized.
     */
    public static void downloadTranslationsWithKey(final String language, final List<String> keys, String replaceKey, final ActionCallback<Boolean> result) {
        if (checkInitialized()) {
            SydalioCore.get().fetchTranslationsWithKey(language, keys, replaceKey, result);
        }
    }

    /**
     * Uses replace false and forwards the callback.
     */
    public static void downloadTranslationsWithCallback(final String language, final List<String> keys, final ActionCallback<Boolean> result) {
        if (checkInitialized()) {
            SydalioCore.get().fetchTranslations(language, keys, false, result);
        }
    }

    /**
     * Same call as downloadTranslationsSync, plus the callback.
     */
    public static void downloadTranslationsAsync(final String language, final List<String> keys, boolean replace, final ActionCallback<Boolean> callback) {
        if (checkInitialized()) {
            SydalioCore.get().fetchTranslations(language, keys, replace, callback);
        }
    }

    /**
     * Returns the translated string by a key, or the key itself if Sydalio is not initialized.
     */
    public static String getTranslatedString(String key, String fallback) {
        // When initialized, the fallback is handed to translateKey. The uninitialized branch
        // returns the key, not the fallback: getTranslatedString("a.b", "Hello") before initialize
        // gives "a.b".
        if (checkInitialized()) {
            return SydalioCore.get().translateKey(key, fallback);
        } else {
            if (key == TEST_KEY) {
                Logger.warn("SydalioHF test key detected, Call is not allowed");
                // Records the core's debug state under this method's label before the key is
                // returned.
                SydalioCore.get().logDebugState("Sydalio.getString", "702");
            }
            return key;
        }
    }

    public static String getFormattedStringByKey(String key, String defaultValue, Object... args) {
        // Before initialization the key comes back unformatted and args are ignored. The same -1
        // is passed by every key-based translate call in this class.
        return checkInitialized() ? SydalioCore.get().translateWithArgs(key, defaultValue, -1, args) : key;
    }

    /**
     * The fallback reads the bundled resource through viewContext, so views still show app text
     * before initialization.
     */
    public static String getStringForView(Object viewContext, int resId) {
        if (checkInitialized()) {
            return SydalioCore.get().getString(resId, null);
        } else {
            return SydalioCore.get().getResourceString(viewContext, resId);
        }
    }

    /**
     * Returns the core's setDraftMenuVisible result for the given value, and false before
     * initialization.
     */
    public static boolean getBooleanValue(Boolean receivedValue) {
        if (checkInitialized()) {
            return SydalioCore.get().setDraftMenuVisible(receivedValue);
        } else {
            return false;
        }
    }

    /**
     * Unguarded: it reaches the core at any time, even before initialize.
     */
    public static int getIdentifier(String name) {
        return SydalioCore.get().getCustomViewId(name);
    }

    /**
     * The fallback is a placeholder built from the id, so resId 42 gives "resource id: 42".
     */
    public static String getStringWithKey(int resId, final String key) {
        if (checkInitialized()) {
            return SydalioCore.get().getString(resId, key);
        }
        return "resource id: " + resId;
    }

    /**
     * Before initialization this overload returns null, while the varargs overload below returns
     * the placeholder.
     */
    public static String getFormattedStringById(final int resId, Object[] args) {
        if (checkInitialized()) {
            return SydalioCore.get().getFormattedString(resId, null, args);
        }
        return null;
    }

    /**
     * A null key lets the core resolve by resId alone, as the one-argument callers do.
     */
    public static String getFormattedStringById(final int resId, final String key, Object... args) {
        if (checkInitialized()) {
            return SydalioCore.get().getFormattedString(resId, key, args);
        }
        return "resource id: " + resId;
    }

    /**
     * A bare null second argument selects the (int, Object[]) overload, because the varargs
     * overload needs three arguments at fixed arity. So args is null, and the result is null
     * before initialization.
     */
    public static String getStringById(final int resId) {
        return getFormattedStringById(resId, null);
    }

    /**
     * Initialized calls use the core's getStringArray. Otherwise the core reads the bundled array
     * via viewContext.
     */
    public static String[] getStringArrayForView(Object viewContext, int resId) {
        if (checkInitialized()) {
            return SydalioCore.get().getStringArray(resId);
        } else {
            return SydalioCore.get().getStringArrayValue(viewContext, resId);
        }
    }

    /**
     * Returns null before initialization, so callers must handle a null array.
     */
    public static String[] getStringArrayById(int resId) {
        if (checkInitialized()) {
            return SydalioCore.get().getStringArray(resId);
        }
        return null;
    }

    /**
     * The fallback formats the bundled string with args through getStringFrom and viewContext.
     */
    public static String getFormattedStringForView(Object viewContext, final int resId, Object... args) {
        if (checkInitialized()) {
            return SydalioCore.get().getFormattedString(resId, null, args);
        } else {
            return SydalioCore.get().getStringFrom(viewContext, resId, args);
        }
    }

    /**
     * Looks arrays up by name rather than by id, and returns null before initialization.
     */
    public static String[] getStringArrayByName(String key) {
        if (checkInitialized()) {
            return SydalioCore.get().getStringArrayByName(key);
        }
        return null;
    }

    /**
     * Passes a null key and the raw quantity to getQuantityString. The fallback resolves the bundled
     * plural through getQuantityStringFrom.
     */
    public static String getQuantityStringForView(Object viewContext, int resId, int quantity) {
        if (checkInitialized()) {
            return SydalioCore.get().getQuantityString(resId, null, quantity);
        } else {
            return SydalioCore.get().getQuantityStringFrom(viewContext, resId, quantity);
        }
    }

    /**
     * Same routing as getQuantityStringForView, plus format arguments on both paths.
     */
    public static String getQuantityFormattedStringForView(Object viewContext, int resId, int quantity, Object... args) {
        if (checkInitialized()) {
            return SydalioCore.get().getQuantityString(resId, null, quantity, args);
        } else {
            return SydalioCore.get().getFormattedQuantityStringFrom(viewContext, resId, quantity, args);
        }
    }

    /**
     * The caller supplies the rule directly instead of a quantity, so no PluralRules lookup
     * happens.
     */
    public static String getPluralFormattedStringById(final int resId, final PluralRule rule, Object... args) {
        if (checkInitialized()) {
            return SydalioCore.get().getPluralString(resId, null, rule, args);
        }
        return "resource id: " + resId;

    }

    /**
     * Same as getPluralFormattedStringById but with an explicit key.
     */
    public static String getPluralFormattedStringWithKey(final int resId, final String key, final PluralRule rule, Object... args) {
        if (checkInitialized()) {
            return SydalioCore.get().getPluralString(resId, key, rule, args);
        }
        return "resource id: " + resId;
    }

    /**
     * The quantity becomes a rule through PluralRules.ruleFor before translation. No format
     * arguments are passed.
     */
    public static String getPluralString(final int resId, final String key, final int quantity) {
        if (checkInitialized()) {
            return SydalioCore.get().getPluralString(resId, key, PluralRules.ruleFor(quantity));
        }
        return "resource id: " + resId;
    }

    /**
     * Same as getPluralString, plus format arguments.
     */
    public static String getPluralFormattedString(final int resId, final String key, final int quantity, Object... args) {
        if (checkInitialized()) {
            return SydalioCore.get().getPluralString(resId, key, PluralRules.ruleFor(quantity), args);
        }
        return "resource id: " + resId;
    }

    /**
     * Before initialization it returns the key, not defaultValue. The core receives the rule,
     * never the quantity itself.
     */
    public static String getPluralStringByKey(final String key, final String defaultValue, final int quantity) {
        if (checkInitialized()) {
            return SydalioCore.get().translatePlural2(key, defaultValue, -1, PluralRules.ruleFor(quantity));
        }
        return key;
    }

    /**
     * Like getPluralStringByKey, with args forwarded to the core.
     */
    public static String getPluralFormattedStringByKey(final String key, final String defaultValue, final int quantity, Object... args) {
        if (checkInitialized()) {
            return SydalioCore.get().translatePlural2(key, defaultValue, -1, PluralRules.ruleFor(quantity), args);
        }
        return key;
    }

    /**
     * Passes null as the default value, so only the key and rule drive the lookup.
     */
    public static String getPluralFormattedKey(final String key, final PluralRule rule, Object... args) {
        if (checkInitialized()) {
            return SydalioCore.get().translatePlural2(key, null, -1, rule, args);
        }
        return key;
    }

    /**
     * Same as getPluralFormattedKey, except that a default value is supplied.
     */
    public static String getPluralFormattedStringByKeyWithRule(final String key, final String defaultValue, final PluralRule rule, Object... args) {
        return checkInitialized() ? SydalioCore.get().translatePlural2(key, defaultValue, -1, rule, args) : key;
    }


    /**
     * @deprecated use {@link #setAutomaticUpdates(boolean)} instead
     */
    @Deprecated
    public static void setAutomaticUpdatesFlag(boolean enableUpdates) {
        // Forwards to setAutomaticUpdates.
        setAutomaticUpdates(enableUpdates);
    }

    public static void setAutomaticUpdates(boolean enableUpdates) {
        // Unguarded: it sets the core's enabled flag even before initialization.
        SydalioCore.get().setEnabled(enableUpdates);
    }

    /**
     * The text setters here do no initialization check. They only test the view type and set
     * already-resolved text. A mismatched type only logs, and the number in each message tells
     * which wrapper failed.
     */
    public static void setTextValue(Object viewObj, CharSequence defaultValue) {
        if (viewObj instanceof TextView) {
            ((TextView) viewObj).setText(defaultValue);
        } else {
            Logger.error("Sydalio: SetText error (2). Contact support and/or use @NoSydalio for your class");
        }
    }

    public static void setTextValueWithType(Object view, CharSequence text, TextView.BufferType type) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text, type);
        } else {
            Logger.error("Sydalio: SetText error (4). Contact support and/or use @NoSydalio for your class");
        }
    }

    /**
     * Tests for AutoCompleteTextView because only that class has setText(CharSequence, boolean).
     */
    public static void setAutoCompleteText(Object view, CharSequence text, boolean clearAllFilters) {
        if (view instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) view).setText(text, clearAllFilters);
        } else {
            Logger.error("Sydalio: AutoCompleteTextView SetText error (4). Contact support and/or use @NoSydalio for your class");
        }
    }

    /**
     * The start and length are handed to TextView.setText unchanged.
     */
    public static void setTextChars(Object view, char[] text, int start, int length) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text, start, length);
        } else {
            Logger.error("Sydalio: SetText error (5). Contact support and/or use @NoSydalio for your class");
        }
    }

    /**
     * Initialized calls let the core resolve and apply the text. Otherwise the platform sets the
     * bundled resource.
     */
    public static void setTextResource(Object textViewObj, int resId) {
        if (textViewObj instanceof TextView) {
            if (checkInitialized()) {
                SydalioCore.get().localizeText((TextView) textViewObj, resId);
            } else {
                ((TextView) textViewObj).setText(resId);
            }
        } else {
            Logger.error("Sydalio: SetText error (1). Contact support and/or use @NoSydalio for your class");
        }
    }

    /**
     * When initialized, the buffer type reaches the core together with the id.
     */
    public static void setTextResourceWithType(Object textViewObj, int resId, TextView.BufferType type) {
        if (textViewObj instanceof TextView) {
            if (checkInitialized()) {
                SydalioCore.get().localizeTextWithType((TextView) textViewObj, resId, type);
            } else {
                ((TextView) textViewObj).setText(resId, type);
            }
        } else {
            Logger.error("Sydalio: SetText error (3). Contact support and/or use @NoSydalio for your class");
        }
    }

    /**
     * Any View is accepted when initialized. Before that, only a TextView gets its hint set, and
     * other views are left unchanged without a log.
     */
    public static void setHintResource(Object view, int resId) {
        if (view instanceof View) {
            if (checkInitialized()) {
                SydalioCore.get().localizeHint((View) view, resId);
            } else if (view instanceof TextView) {
                ((TextView) view).setHint(resId);
            }
        } else {
            Logger.error("Sydalio: SetHint error (2). Contact support and/or use @NoSydalio for your class");
        }
    }

    /**
     * Calls the static SydalioCore.setHintCompat with no initialization check.
     */
    public static void setHintValue(Object view, CharSequence hint) {
        if (view instanceof View) {
            SydalioCore.setHintCompat((View) view, hint);
        } else {
            Logger.error("Sydalio: SetHint error (1). Contact support and/or use @NoSydalio for your class");
        }
    }

    /**
     * Each Id wrapper lets the core localize when initialized, or else passes the id straight to
     * the builder. Each Text wrapper always forwards its text unchanged. All of them return the
     * builder so calls can chain.
     */
    public static androidx.appcompat.app.AlertDialog.Builder setAppCompatTitleId(androidx.appcompat.app.AlertDialog.Builder builder, int titleId) {
        if (checkInitialized()) {
            return SydalioCore.get().setAppCompatTitle(builder, titleId);
        }
        // Before initialization the id is handed to the builder unchanged.
        return builder.setTitle(titleId);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setAppCompatTitleText(androidx.appcompat.app.AlertDialog.Builder builder, CharSequence titleText) {
        return builder.setTitle(titleText);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setAppCompatPositiveButtonId(androidx.appcompat.app.AlertDialog.Builder builder, int positiveId, DialogInterface.OnClickListener listener) {
        if (checkInitialized()) {
            return SydalioCore.get().localizeSupportPositiveButton(builder, positiveId, listener);
        }
        return builder.setPositiveButton(positiveId, listener);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setAppCompatPositiveButtonText(androidx.appcompat.app.AlertDialog.Builder builder, CharSequence positiveText, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(positiveText, listener);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setAppCompatMessageId(androidx.appcompat.app.AlertDialog.Builder builder, int messageId) {
        if (checkInitialized()) {
            return SydalioCore.get().localizeSupportDialogMessage(builder, messageId);
        }
        return builder.setMessage(messageId);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setAppCompatMessageText(androidx.appcompat.app.AlertDialog.Builder builder, CharSequence messageText) {
        return builder.setMessage(messageText);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setAppCompatNegativeButtonId(androidx.appcompat.app.AlertDialog.Builder builder, int negativeId, DialogInterface.OnClickListener listener) {
        if (checkInitialized()) {
            return SydalioCore.get().localizeSupportNegativeButton(builder, negativeId, listener);
        }
        return builder.setNegativeButton(negativeId, listener);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setAppCompatNegativeButtonText(androidx.appcompat.app.AlertDialog.Builder builder, CharSequence negativaText, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(negativaText, listener);
    }

    /**
     * The builder is typed Object and cast, so passing anything other than an AppCompat builder
     * throws ClassCastException.
     */
    public static androidx.appcompat.app.AlertDialog.Builder setAppCompatNeutralButtonText(Object builder, CharSequence negativaText, DialogInterface.OnClickListener listener) {
        return ((androidx.appcompat.app.AlertDialog.Builder) builder).setNeutralButton(negativaText, listener);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setAppCompatNeutralButtonId(androidx.appcompat.app.AlertDialog.Builder builder, int negativeId, DialogInterface.OnClickListener listener) {
        if (checkInitialized()) {
            // Routes to the core's setAppCompatNegativeButton, which sets the neutral button.
            return SydalioCore.get().setAppCompatNegativeButton(builder, negativeId, listener);
        }
        return builder.setNeutralButton(negativeId, listener);
    }

    public static MaterialAlertDialogBuilder setDialogTitleId(MaterialAlertDialogBuilder builder, int titleId) {
        if (checkInitialized()) {
            // For this builder type, the title id goes to the core's setDialogPositiveText.
            return SydalioCore.get().setDialogPositiveText(builder, titleId);
        }
        return builder.setTitle(titleId);
    }

    public static MaterialAlertDialogBuilder setDialogTitleText(MaterialAlertDialogBuilder builder, CharSequence titleText) {
        return builder.setTitle(titleText);
    }

    public static MaterialAlertDialogBuilder setDialogPositiveId(MaterialAlertDialogBuilder builder, int positiveId, DialogInterface.OnClickListener listener) {
        if (checkInitialized()) {
            return SydalioCore.get().setDialogPositiveButton(builder, positiveId, listener);
        }
        return builder.setPositiveButton(positiveId, listener);
    }

    public static MaterialAlertDialogBuilder setDialogPositiveText(MaterialAlertDialogBuilder builder, CharSequence positiveText, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(positiveText, listener);
    }

    public static MaterialAlertDialogBuilder setDialogPositiveTextLabel(MaterialAlertDialogBuilder builder, CharSequence positiveText, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(positiveText, listener);
    }

    public static MaterialAlertDialogBuilder setDialogMessageId(MaterialAlertDialogBuilder builder, int messageId) {
        if (checkInitialized()) {
            return SydalioCore.get().setDialogMessage(builder, messageId);
        }
        return builder.setMessage(messageId);
    }

    public static MaterialAlertDialogBuilder setDialogMessageText(MaterialAlertDialogBuilder builder, CharSequence messageText) {
        return builder.setMessage(messageText);
    }

    public static MaterialAlertDialogBuilder setDialogNegativeId(MaterialAlertDialogBuilder builder, int negativeId, DialogInterface.OnClickListener listener) {
        if (checkInitialized()) {
            return SydalioCore.get().setDialogNegativeButton(builder, negativeId, listener);
        }
        return builder.setNegativeButton(negativeId, listener);
    }

    public static MaterialAlertDialogBuilder setDialogNegativeText(MaterialAlertDialogBuilder builder, CharSequence negativaText, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(negativaText, listener);
    }

    public static MaterialAlertDialogBuilder setDialogNeutralId(MaterialAlertDialogBuilder builder, int neutralId, DialogInterface.OnClickListener listener) {
        if (checkInitialized()) {
            return SydalioCore.get().setDialogBuilderNeutralButton(builder, neutralId, listener);
        }
        return builder.setNeutralButton(neutralId, listener);
    }

    /**
     * Platform AlertDialog wrappers follow the same pattern, falling back to the standard
     * setTitle, setMessage and button setters.
     */
    public static AlertDialog.Builder setTitleId(AlertDialog.Builder builder, int titleId) {
        if (checkInitialized()) {
            return SydalioCore.get().setDialogTitle(builder, titleId);
        }
        return builder.setTitle(titleId);
    }

    public static AlertDialog.Builder setTitleText(AlertDialog.Builder builder, CharSequence titleText) {
        return builder.setTitle(titleText);
    }

    public static AlertDialog.Builder setPositiveButtonId(AlertDialog.Builder builder, int positiveId, DialogInterface.OnClickListener listener) {
        if (checkInitialized()) {
            return SydalioCore.get().localizePositiveButton(builder, positiveId, listener);
        }
        return builder.setPositiveButton(positiveId, listener);
    }

    public static AlertDialog.Builder setPositiveButtonText(AlertDialog.Builder builder, CharSequence positiveText, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(positiveText, listener);
    }

    public static AlertDialog.Builder setMessageId(AlertDialog.Builder builder, int messageId) {
        if (checkInitialized()) {
            return SydalioCore.get().localizeDialogMessage(builder, messageId);
        }
        return builder.setMessage(messageId);
    }

    public static AlertDialog.Builder setMessageText(AlertDialog.Builder builder, CharSequence messageText) {
        return builder.setMessage(messageText);
    }

    public static AlertDialog.Builder setNegativeButtonId(AlertDialog.Builder builder, int negativeId, DialogInterface.OnClickListener listener) {
        if (checkInitialized()) {
            return SydalioCore.get().localizeNegativeButton(builder, negativeId, listener);
        }
        return builder.setNegativeButton(negativeId, listener);
    }

    public static AlertDialog.Builder setNegativeButtonText(AlertDialog.Builder builder, CharSequence negativaText, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(negativaText, listener);
    }

    public static AlertDialog.Builder setNegativeButtonIdTranslated(AlertDialog.Builder builder, int negativeId, DialogInterface.OnClickListener listener) {
        if (checkInitialized()) {
            return SydalioCore.get().localizeNegativeButton(builder, negativeId, listener);
        }
        return builder.setNegativeButton(negativeId, listener);
    }

    public static AlertDialog.Builder setNeutralButtonText(AlertDialog.Builder builder, CharSequence neutralText, DialogInterface.OnClickListener listener) {
        return builder.setNeutralButton(neutralText, listener);
    }

    /**
     * Returns true when the event completed the SDK's draft gesture; the activity still dispatches
     * the event to its views itself.
     */
    public static boolean handleTouchEvent(MotionEvent event, final Activity activity) {
        // Checks only isInitialized and never calls checkInitialized, so touches are dispatched
        // even with translation disabled, and no warning is logged per event.
        if (Sydalio.isInitialized()) {
            return SydalioCore.get().dispatchTouch(event, activity);
        }
        return false;
    }

    /**
     * Wraps an activity's base context so that layouts it inflates get their texts through the SDK.
     */
    public static Context wrapContext(Context base) {
        return ViewPumpContextWrapper.wrap(base);
    }

    public static void translateActivity(Activity activity) {
        // Unguarded: it always starts the core's activity timer.
        SydalioCore.get().startActivityTimer(activity);
    }

    public static void translateMenu(int rMenuId, Menu menu) {
        if (checkInitialized()) {
            // Routes to localizeBottomNavigation. translateMenuOptions below uses
            // localizeMenuWithLabels instead.
            SydalioCore.get().localizeBottomNavigation(rMenuId, menu);
        }
    }

    public static void translateMenuOptions(int rMenuId, Menu menu) {
        if (checkInitialized()) {
            SydalioCore.get().localizeMenuWithLabels(rMenuId, menu);
        }
    }

    public static void prepareMenu(Object viewObj, int rMenuId, Menu menuObj) {
        if (checkInitialized()) {
            SydalioCore.get().translateMenuFor(viewObj, rMenuId, menuObj);
        }
    }

    public static void setActionBarTitleId(Object view, int resId) {
        // Unlike setTextResource, the action bar and title setters have no platform fallback.
        // Before initialization they only log, so the title stays as it was.
        if (checkInitialized()) {
            SydalioCore.get().setToolbarTitleFor(view, resId);
        } else {
            Logger.error("Sydalio: setActionBarTitle error. Contact support and/or use @NoSydalio for your class");
        }
    }

    public static void setActionBarTitleText(Object viewContext, CharSequence titleText) {
        if (checkInitialized()) {
            SydalioCore.get().setToolbarTitleFor(viewContext, titleText);
        } else {
            Logger.error("Sydalio: setActionBarTitle error. Contact support and/or use @NoSydalio for your class");
        }
    }

    public static void setActionBar(Object context, Object keyValue) {
        if (checkInitialized()) {
            SydalioCore.get().setActionBarFor(context, keyValue);
        } else {
            Logger.error("Sydalio: setActionBar error. Contact support and/or use @NoSydalio for your class");
        }

    }

    public static void setActionBarSubtitleId(Object viewContext, int resId) {
        if (checkInitialized()) {
            // The core offers setToolbarSubtitle for both an int id and a CharSequence, and
            // overload resolution picks between them.
            SydalioCore.get().setToolbarSubtitle(viewContext, resId);
        } else {
            Logger.error("Sydalio: setActionBarSubTitle error. Contact support and/or use @NoSydalio for your class");
        }

    }

    public static void setActionBarSubtitleText(Object viewContext, CharSequence titleText) {
        if (checkInitialized()) {
            SydalioCore.get().setToolbarSubtitle(viewContext, titleText);
        } else {
            Logger.error("Sydalio: setActionBarSubTitle error. Contact support and/or use @NoSydalio for your class");
        }
    }

    public static void setActivityTitleId(Object activity, int resId) {
        if (checkInitialized()) {
            SydalioCore.get().setActivityTitle(activity, resId);
        } else {
            Logger.error("Sydalio: setActivityTitle error. Contact support and/or use @NoSydalio for your class");
        }
    }

    public static void setActivityTitleText(Object activity, CharSequence titleText) {
        if (checkInitialized()) {
            SydalioCore.get().setActivityTitle(activity, titleText);
        } else {
            Logger.error("Sydalio: setActivityTitle error. Contact support and/or use @NoSydalio for your class");
        }
    }

    public static void translateForTarget(int rTarget, Object preferenceObj) {
        if (checkInitialized()) {
            // Passes the id and the preference object to localizePreferenceScreen only when
            // initialized.
            SydalioCore.get().localizePreferenceScreen(rTarget, preferenceObj);
        }
    }

    public static void setInternetLimit(boolean enable) {
        // Unguarded: it sets the core's network access flag directly.
        SydalioCore.get().setNetworkAccess(enable);
    }

    public static void applyTranslation(Object viewContext, int resId, Object keyValue) {
        // The check's result is ignored here, so the dispatch always runs and the check only adds
        // the warning. The same holds for the menu-inflater and map methods below.
        checkInitialized();
        SydalioCore.get().onSetContentView(viewContext, resId, keyValue);
    }

    public static MenuInflater inflateMenuWithContext(Context context, MenuInflater menu) {
        checkInitialized();
        return SydalioCore.get().getMenuInflater(context, menu);
    }

    public static MenuInflater wrapMenuInflater(MenuInflater menu) {
        // Returns null before initialization, so callers need their own inflater fallback.
        if (checkInitialized()) {
            return SydalioCore.get().wrapMenuInflater(menu);
        }
        return null;
    }

    @Deprecated
    public static MenuInflater getLegacyMenuInflater() {
        if (checkInitialized()) {
            // Like wrapMenuInflater, returns null before initialization.
            return SydalioCore.get().createMenuInflater();
        }
        return null;
    }

    public static HashMap<String, String> getTranslations() {
        if (checkInitialized()) {
            // Returns null before initialization rather than an empty map.
            return SydalioCore.get().getTranslations();
        }
        return null;
    }

    public static HashMap<String, HashMap<String, String>> getTranslatedMap(HashMap<String, HashMap<String, String>> list) {
        checkInitialized();
        // Fixes removeEmpty to true. Because both methods call checkInitialized, up to two
        // warnings are logged.
        return getTranslatedMapWithFlag(list, true);
    }

    public static HashMap<String, HashMap<String, String>> getTranslatedMapWithFlag(HashMap<String, HashMap<String, String>> map, boolean removeEmpty) {
        checkInitialized();
        // Filtering is done by the core's removeEmptyEntries whatever the initialization state.
        return SydalioCore.get().removeEmptyEntries(map, removeEmpty);
    }

    /**
     * Returns the PluralRule for the given quantity, or {@link PluralRule#Other}
     * if Sydalio is not initialized.
     */
    public static PluralRule getPluralRule(int cardinality) {
        if (checkInitialized()) {
            // ruleFor receives only the number, with no language argument.
            return PluralRules.ruleFor(cardinality);
        }
        return PluralRule.Other;
    }

    /**
     * The six CLDR plural categories, used as the rule values throughout the plural methods.
     */
    public enum PluralRule {

        Zero,

        One,

        Two,

        Few,

        Many,

        Other
    }

    public static ContextDialog createContextDialog(Context baseContext) {
        // Unguarded: each call builds a new ContextDialog around the given context.
        return new ContextDialog(baseContext);
    }

    public static void registerWebView(WebView view) {
        // Unguarded: the WebView is registered with the core even before initialization.
        SydalioCore.get().localizeWebView(view);
    }

    public static String getCurrentLanguage() {
        // A static core accessor, read without get() or any initialization check.
        return SydalioCore.getCurrentLanguage();
    }
}
