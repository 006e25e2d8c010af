/*
 * Runs the translation SDK under Robolectric against a local HTTP translation host that each test
 * fills with texts before starting the SDK. start() writes the host's URL and optional languages
 * into the app's manifest metadata, marks the app debuggable and initializes a new core. setUp
 * clears the core, so a test reaches the host only through start. Tests check that downloaded
 * texts override bundled resources in lookups, inflated views and dialog buttons, and that stored
 * translations outlive a restart. They also check that a bad signature or a cut-off answer leaves
 * the earlier state in place, using what the host records: missing keys, requested versions,
 * issues and screenshot tags.
 */
package com.sydalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sydalio.host.TranslationHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SydalioTest {
    /**
     * The app id and secret the host is built with; the refusal test builds a host with a
     * different secret so the signatures no longer match.
     */
    private static final String APP_ID = "5f3a9c1e7b2d4a0012c4e8f1";
    private static final String SECRET = "local-development-secret";
    private TranslationHost host;
    private Application app;
    private Locale locale;

    /**
     * Each test gets a new host on its own port, and the default locale is saved so tearDown can
     * undo a change a test makes to it.
     */
    @Before
    public void setUp() throws Exception {
        host = new TranslationHost(APP_ID, SECRET);
        app = RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        // Clears the core, so a test that never calls start sees the SDK uninitialized.
        SydalioCore.instance = null;
    }

    @After
    public void tearDown() {
        host.stop();
        Locale.setDefault(locale);
    }

    /** Starts the SDK the way the app does, its manifest settings pointing at the local host. */
    private void start(String updateLanguages) throws Exception {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("SydalioHost", host.url());
        if (updateLanguages != null) {
            info.metaData.putString("SydalioUpdateLanguages", updateLanguages);
        }
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Cleared again so a second start within one test builds a new core, which must then find
        // the translations stored by the first.
        SydalioCore.instance = null;
        Sydalio.initialize(app);
    }

    private Boolean reload() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        Sydalio.loadTranslations(result::set);
        // Read right after the call, so the TRUE/FALSE checks hold only if the callback has run by
        // then; otherwise this returns null.
        return result.get();
    }

    @Test
    public void startDownloadsTranslationsThatOverrideBundledStrings() throws Exception {
        host.put("en", "main", "greeting", "Hello from the host");
        host.put("en", "main", "app_name", "Headphones");
        start(null);
        assertEquals("Hello from the host", Sydalio.getTranslatedString("greeting", "Hello"));
        // Host keys match resource entry names, so app_name on the host replaces the app's own
        // string, while ID_SYDALIO_CAPTURE, never put, keeps its bundled text.
        assertEquals("Headphones", Sydalio.getStringById(com.bramevel.adidasheadphones.R.string.app_name));
        assertEquals("Headphones", Sydalio.getStringForView(app.getResources(), com.bramevel.adidasheadphones.R.string.app_name));
        assertEquals("Capture", Sydalio.getStringById(R.string.ID_SYDALIO_CAPTURE));
    }

    @Test
    public void storedTranslationsSurviveARestartAndTheirVersionsAreSent() throws Exception {
        host.put("en", "main", "greeting", "Hello from the host");
        start(null);
        // With the host stopped, the second start has only what the first one stored.
        host.stop();
        start(null);
        assertEquals("Hello from the host", Sydalio.getTranslatedString("greeting", "Hello"));

        host = new TranslationHost(APP_ID, SECRET);
        start(null);
        // A new host with an empty store is started, and the app reports version 1 of group main,
        // the version the single put produced.
        assertEquals(1, host.lastRequested.getJSONObject("en").getInt("main"));
    }

    @Test
    public void missingKeyIsReportedToTheHost() throws Exception {
        start(null);
        assertEquals("New text", Sydalio.getTranslatedString("new_key", "New text"));
        // Advances the main looper's clock by 11 s; the missing key reaches the host only through
        // work that runs within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("New text", host.missingEntries.get("en").get("new_key"));
    }

    @Test
    public void inflatedViewsShowTheirTranslatedTexts() throws Exception {
        host.put("en", "main", "ID_SYDALIO_CAPTURE", "Take picture");
        host.put("en", "main", "ID_SYDALIO_SCREEN_TAG", "Screen name");
        start(null);
        View overlay = LayoutInflater.from(Sydalio.wrapContext(app)).inflate(R.layout.sydalio_overlay, null);
        Button capture = overlay.findViewById(R.id.sydalio_button_open_capture_screen_menu);
        assertEquals("Take picture", capture.getText().toString());
        assertEquals("Screen name", ((TextView) overlay.findViewById(R.id.sydalio_screen_name_edit_text)).getHint().toString());
        // Close was never put, so the exit button keeps its bundled text.
        assertEquals("Close", ((Button) overlay.findViewById(R.id.sydalio_button_exit)).getText().toString());

        TextView title = new TextView(app);
        Sydalio.setTextResource(title, R.string.ID_SYDALIO_CAPTURE);
        assertEquals("Take picture", title.getText().toString());
    }

    @Test
    public void languageChosenAtRunTimeIsUsed() throws Exception {
        host.put("en", "main", "greeting", "Hello");
        host.put("de", "main", "greeting", "Hallo");
        start("en,de");
        assertTrue(Sydalio.hasKey("de"));
        assertEquals("de", Sydalio.getCurrentLanguage());
        assertEquals("Hallo", Sydalio.getTranslatedString("greeting", "x"));
        // An unknown language gives false rather than falling back to another one.
        assertFalse(Sydalio.hasKey("xx"));
    }

    @Test
    public void pluralAndFormattedStringsUseTheRemoteForms() throws Exception {
        host.put("en", "main", "apples[one]", "%d apple");
        host.put("en", "main", "apples[other]", "%d apples");
        host.put("en", "main", "welcome", "Hi %s");
        host.put("en", "main", "named", "Hi %{user}");
        start(null);
        // The count picks the [one] form for 1 and the [other] form for 3, and the last argument
        // fills %d.
        assertEquals("1 apple", Sydalio.getPluralFormattedStringByKey("apples", "", 1, 1));
        assertEquals("3 apples", Sydalio.getPluralFormattedStringByKey("apples", "", 3, 3));
        assertEquals("Hi Ann", Sydalio.getFormattedStringByKey("welcome", "", "Ann"));
        // A %{name} placeholder is filled from the map by name, where %s above is filled by
        // position.
        assertEquals("Hi Bo", Sydalio.getFormattedStringByKey("named", "", java.util.Map.of("user", "Bo")));
    }

    @Test
    public void requestSignedWithAnotherSecretIsRefused() throws Exception {
        host.stop();
        host = new TranslationHost(APP_ID, "another-secret");
        host.put("en", "main", "greeting", "Hello from the host");
        start(null);
        // The host answers every request with 403, so the reload reports failure, the fallback
        // text is used and group version 0 shows nothing was stored.
        assertEquals(Boolean.FALSE, reload());
        assertEquals("Hello", Sydalio.getTranslatedString("greeting", "Hello"));
        assertEquals(0, SydalioCore.get().config.getGroupVersion("main", "en"));
    }

    @Test
    public void brokenAnswerKeepsTheStoredTranslations() throws Exception {
        host.put("en", "main", "greeting", "Hello from the host");
        start(null);
        // This put raises the group to version 2, so the next reload has something newer to fetch.
        host.put("en", "main", "greeting", "Changed");
        host.breakTransfers(true);
        // The halved answer cannot be read, so the reload fails and the version-1 text stays in
        // use; once transfers are whole again, the same reload succeeds.
        assertEquals(Boolean.FALSE, reload());
        assertEquals("Hello from the host", Sydalio.getTranslatedString("greeting", "Hello"));
        host.breakTransfers(false);
        assertEquals(Boolean.TRUE, reload());
        assertEquals("Changed", Sydalio.getTranslatedString("greeting", "Hello"));
    }

    @Test
    public void uninitializedCallsFallBackToBundledResources() {
        // Without initialize, a key lookup returns the key itself rather than the fallback, and
        // lookups by id return null, but getStringForView still reads bundled resources.
        assertEquals("a.b", Sydalio.getTranslatedString("a.b", "Hello"));
        assertNull(Sydalio.getStringById(R.string.ID_SYDALIO_CAPTURE));
        assertEquals("Capture", Sydalio.getStringForView(app, R.string.ID_SYDALIO_CAPTURE));
    }

    @Test
    public void dialogButtonsGetTheirTranslationsInTheirOwnPlaces() throws Exception {
        host.put("en", "main", "ID_SYDALIO_CLOSE", "Shut");
        start(null);
        android.app.AlertDialog platform = Sydalio.setNegativeButtonIdTranslated(
                new android.app.AlertDialog.Builder(app), R.string.ID_SYDALIO_CLOSE, null).create();
        platform.show();
        assertEquals("Shut", platform.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The Material and AppCompat builders need a theme derived from Theme.AppCompat, which the
        // MaterialComponents theme is; the platform builder takes the plain app context.
        Context themed = new ContextThemeWrapper(app, com.google.android.material.R.style.Theme_MaterialComponents);
        androidx.appcompat.app.AlertDialog material = Sydalio.setDialogNeutralId(
                new MaterialAlertDialogBuilder(themed), R.string.ID_SYDALIO_CLOSE, null).create();
        material.show();
        assertEquals("Shut", material.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        androidx.appcompat.app.AlertDialog compat = Sydalio.setAppCompatNeutralButtonId(
                new androidx.appcompat.app.AlertDialog.Builder(themed), R.string.ID_SYDALIO_CLOSE, null).create();
        compat.show();
        assertEquals("Shut", compat.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void reportedIssueGetsItsScreenshotUploadedUnderTheReturnedTag() throws Exception {
        start(null);
        // The issue's summary is on the host as soon as this returns, but the screenshot upload
        // comes later, so the loop polls for up to 30 s (300 × 100 ms).
        SydalioCore.storeValueFor(SydalioCore.get(), "Label cut off", "On the home screen");
        assertEquals("Label cut off", host.issues.get(0));
        for (int i = 0; i < 300 && host.screenTags.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // issue-1 is the tag the host gives its first issue, and the upload must carry it back as
        // its screenTag.
        assertEquals("issue-1", host.screenTags.get(0));
    }
}
