/*
 * Holds the runtime state (current language, context, string tables, host URLs) and uploads a
 * screenshot together with the positions of translated strings to a remote endpoint. uploadScreen
 * gathers device and language details through DeviceInfo2 and the static helpers. It turns them
 * and the view positions into JSON and signs timestamp plus JSON plus timestamp with the
 * database's HMAC key. It then posts a multipart body holding the PNG and that JSON on a
 * background thread and reports success through an ActionCallback. TouchTracker follows one
 * touch's coordinates over time to decide whether it still counts as a tap. shouldSendMau decides
 * from a stored preference timestamp whether a report is due.
 */
package com.sydalio.android;

import util.Logger;
import util.ScreenshotData;
import internal.ActionCallback;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SydalioCore
{
    public static final long DEFAULT_DELAY = 9L;

    public String currentLanguage;
    public Context context;
    public Resources resources;
    public MissingTranslationTimer timer;

    public internal.DeviceInfo2 core;

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread, whichever
     * thread posts it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean active = false;
    public boolean autoOcr = false;
    public boolean active2 = false;
    /**
     * Outer map keyed by String, each value an inner String-to-String map; the field is final, so
     * the same map instance lasts for the object's lifetime and only its contents change.
     */
    public final HashMap<String, HashMap<String, String>> stringTables = new HashMap<>();
    public boolean hasAppChangedOneTime = false;
    public SydalioDatabase config1 = new SydalioDatabase(null);

    /**
     * Default base URL; uploadScreen builds its endpoint from getHost2, not from this field.
     */
    public String host1 = "https://sdkapicdn.sydalio.com";
    public String host2 = null;

    /**
     * Tracks one touch sequence: the start point and time, the last reported coordinates, and
     * whether the gesture still qualifies as a tap; moved is not changed by any code here.
     */
    public class TouchTracker
    {
        public PointF startPoint;
        public long startTime;
        public long holdDuration;
        public long lastTapTime = -1;
        public float lastX;
        public float lastY;
        public boolean isTap = true;
        public boolean moved = false;

        /**
         * Uses a default holdDuration of 100, in the same unit as the times passed to update;
         * lastX and lastY start at the start point, so a first update at that point counts as
         * stationary.
         */
        public TouchTracker(PointF startPoint, long startTime)
        {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.holdDuration = 100;
            this.lastX = startPoint.x;
            this.lastY = startPoint.y;
        }

        public TouchTracker(PointF startPoint, long startTime, long holdDuration)
        {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.holdDuration = holdDuration;
            this.lastX = startPoint.x;
            this.lastY = startPoint.y;
        }

        /**
         * A sample at exactly the last coordinates stamps lastTapTime with its time, and any
         * movement resets it to -1. isTap is cleared only when lastTapTime is positive and more
         * than holdDuration older than time, and nothing here sets it back to true.
         */
        public void update(float x, float y, long time)
        {
            if (x == this.lastX && y == this.lastY)
                this.lastTapTime = time;
            else
                this.lastTapTime = -1;

            if (this.lastTapTime > 0 && ((time - this.lastTapTime) > this.holdDuration))
                this.isTap = false;

            // Stored after the checks so the next sample is compared against this one.
            this.lastX = x;
            this.lastY = y;
        }
    }

    /**
     * Returns at once, because the work runs on a newly created single-thread executor that keeps
     * JSON building and network IO off the caller's thread. callbackReference receives true only
     * for an HTTP 200 response.
     */
    private void uploadScreen(final String screenTag, final List<TranslatedViewInfo> stringPositions, ScreenshotData screenshotData, boolean draftMode, ActionCallback<Boolean> callbackReference)
    {
        Logger.info("uploadScreen called with parameters screenTag: %s, screenshotData: %s", screenTag, screenshotData);

        Executors.newSingleThreadExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                SydalioCore owner = SydalioCore.this;

                // screenshotData must also be non-null, since its width, height and imageData are
                // read below.
                if (owner != null && screenTag != null && stringPositions != null)
                {
                    // Multipart boundary, made distinct per call by the current millisecond, e.g.
                    // "***12345***"; the same value goes in the Content-Type header and in every
                    // part separator.
                    String b = "***" + System.currentTimeMillis() + "***";

                    HashMap<String, Object> params = new HashMap<>();

                    String host = SydalioCore.getHost2(owner);

                    params.put("stringPositions", stringPositions);
                    params.put("screenTag", screenTag);
                    // OCR is requested only outside ID mode, and then only when auto OCR is on or
                    // the upload is a draft.
                    params.put("useOCR", !SydalioCore.isIdMode(owner) && (SydalioCore.isAutoOcr(owner) || draftMode));

                    params.put("deviceModel", internal.DeviceInfo2.model);
                    params.put("platform", internal.DeviceInfo2.platform);
                    // In ID mode the operating system string carries a marker suffix.
                    params.put("operatingSystem", internal.DeviceInfo2.osVersion + (SydalioCore.isIdMode(owner) ? " - [Sydalio ID Mode]" : ""));
                    params.put("bundleVersion", internal.DeviceInfo2.bundleVersion);

                    String appLanguage = internal.DeviceInfo2.language;

                    // Fallback chain for the reported language: the full device language, then for
                    // "zh-Hant-HK" the "zh-Hant" tag or its alias, then languageShort, then the
                    // database default. Each step is tried only when the database lacks the one
                    // before. For example, a "zh-Hant-HK" device with no HK entry but a stored
                    // alias for "zh-Hant" reports that alias.
                    if (!SydalioCore.getDatabase(owner).hasLanguage(appLanguage))
                    {
                        if (internal.DeviceInfo2.language.equals("zh-Hant-HK"))
                        {
                            appLanguage = "zh-Hant";

                            if (internal.DeviceInfo2.languageAliases.containsKey("zh-Hant"))
                            {
                                appLanguage = internal.DeviceInfo2.languageAliases.get("zh-Hant");
                            }
                        }
                        // Checked again because the zh-Hant substitution may not have found a
                        // stored language; for other languages this repeats the first check.
                        if (!SydalioCore.getDatabase(owner).hasLanguage(appLanguage))
                        {
                            appLanguage = internal.DeviceInfo2.languageShort;

                            if (!SydalioCore.getDatabase(owner).hasLanguage(appLanguage))
                            {
                                // Last fallback, used without checking whether the database holds
                                // it.
                                appLanguage = SydalioCore.getDatabase(owner).defaultLanguage;
                            }
                        }
                    }

                    params.put("deviceLanguageLong", appLanguage);
                    params.put("width", screenshotData.width);
                    params.put("height", screenshotData.height);

                    String url = host + "/v3/mobile-apps/sdk/" + SydalioCore.getDatabase(owner).appId + "/uploadScreenshot";

                    JSONObject json = new JSONObject();

                    // Lists become JSON arrays and other values are put as they are; a
                    // JSONException is logged and only that key is left out.
                    for (String key : params.keySet())
                    {
                        try
                        {
                            if (params.get(key) instanceof List)
                            {
                                JSONArray arr = new JSONArray();
                                for (Object elm : (List) params.get(key))
                                {
                                    // Strings go in unchanged, TranslatedViewInfo entries become
                                    // objects, and any other element type is dropped.
                                    if (elm instanceof String)
                                        arr.put(elm);
                                    else if (elm instanceof TranslatedViewInfo)
                                    {
                                        JSONObject stringInfoJSon = new JSONObject();

                                        TranslatedViewInfo stringInfo = ((TranslatedViewInfo)elm);

                                        // The key is sent when present and otherwise the non-empty
                                        // visible text, so each entry has key or text (or neither)
                                        // plus the view's position and size.
                                        if (stringInfo.key != null && !stringInfo.key.isEmpty())
                                            stringInfoJSon.put("key", stringInfo.key);
                                        stringInfoJSon.put("x", stringInfo.posX);
                                        stringInfoJSon.put("y", stringInfo.posY);
                                        stringInfoJSon.put("width", stringInfo.viewWidth);
                                        stringInfoJSon.put("height", stringInfo.viewHeight);
                                        if ( ((stringInfo.key == null) || stringInfo.key.isEmpty())  && !stringInfo.value.isEmpty() )
                                            stringInfoJSon.put("text", stringInfo.value);

                                        arr.put(stringInfoJSon);
                                    }
                                }
                                json.put(key, arr);
                            }
                            else
                                json.put(key, (Object) params.get(key));
                        }
                        catch (JSONException e)
                        {
                            Logger.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                        }
                    }

                    Logger.info("params as JSON : %s", json );

                    // Seconds since the epoch, e.g. 12345678 ms gives "12345"; the same string is
                    // sent in the timestamp header and wraps the JSON for signing.
                    final String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000L);
                    final String jsonParams = json.toString();
                    Logger.verbose("params as JSON : %s", jsonParams);
                    // The signed input is timestamp, JSON, timestamp, e.g. "12345{...}12345"; the
                    // stringBody part below writes exactly jsonParams, the same text that was
                    // signed.
                    final String stringToMac = timestamp + jsonParams + timestamp;
                    Logger.info("stringToMac : %s", stringToMac);
                    String hmac = internal.DeviceInfo2.computeHmac(stringToMac, SydalioCore.getDatabase(owner).hmacKey);

                    boolean didSucceed = false;

                    HttpURLConnection conn = null;

                    try
                    {
                        // Open a HTTP connection to the URL
                        URL u = new URL(url);
                        conn = (HttpURLConnection) u.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("timestamp", timestamp);
                        conn.setRequestProperty("hmac", hmac);
                        conn.setDoOutput(true); // Allow Outputs
                        conn.setDoInput(true); // Allow Inputs
                        conn.setUseCaches(false); // Don't use a Cached Copy

                        // The boundary declared here must match the separators written into the
                        // body below.
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);

                        OutputStream outputStream = conn.getOutputStream();

                        // Body layout: a leading CRLF, a file part with the PNG bytes, a
                        // stringBody part with the JSON, then the closing boundary.
                        String content = "\r\n";
                        outputStream.write(content.getBytes());

                        content = "--" + b + "\r\n";
                        outputStream.write(content.getBytes());

                        content = "Content-Disposition: form-data; name=\"" + "file" + "\";filename=\"" + "screenshot.png" + "\"" + "\r\n";
                        outputStream.write(content.getBytes());

                        content = "Content-Type: " + "image/png" + "\r\n";
                        outputStream.write(content.getBytes());

                        // The length given here is the image byte count, written in the part
                        // headers before the raw bytes.
                        content = "Content-Length: " + screenshotData.imageData.length + "\r\n";
                        outputStream.write(content.getBytes());

                        content = "\r\n";
                        outputStream.write(content.getBytes());

                        // Raw image bytes follow the blank line that ends the part headers.
                        outputStream.write(screenshotData.imageData);

                        content = "\r\n";
                        outputStream.write(content.getBytes());

                        content = "--" + b + "\r\n";
                        outputStream.write(content.getBytes());

                        content = "Content-Disposition: form-data; name=\"" + "stringBody" + "\"" + "\r\n";
                        outputStream.write(content.getBytes());

                        content = "\r\n";
                        outputStream.write(content.getBytes());

                        outputStream.write(jsonParams.getBytes());

                        content = "\r\n";
                        outputStream.write(content.getBytes());

                        // The trailing "--" after the boundary marks the end of the multipart
                        // body.
                        content = "--" + b + "--\r\n";
                        outputStream.write(content.getBytes());

                        outputStream.flush();

                        // Reading the response code sends the request and waits for the reply.
                        int responseCode = conn.getResponseCode();
                        Logger.info("response code %s", responseCode);

                        // Only 200 counts as success; any other status reads the response body and
                        // logs its message field if the body parses as JSON.
                        if (responseCode == HttpURLConnection.HTTP_OK)
                            didSucceed = true;
                        else
                        {
                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String line;
                            StringBuilder response = new StringBuilder();
                            while ((line = br.readLine()) != null)
                                response.append(line);

                            String rawResponse = response.toString();

                            conn.disconnect();

                            JSONObject responseJson = null;

                            try
                            {
                                responseJson = new JSONObject(rawResponse);
                            }
                            catch (Exception e)
                            {
                                Logger.error("Error 166 - Exception while parsing response. (%s)", e.getLocalizedMessage(), e);
                            }

                            if (responseJson != null)
                            {
                                String errorMessage = null;

                                try
                                {
                                    // getString throws when there is no message field, so the log
                                    // below falls back to a placeholder text.
                                    errorMessage = responseJson.getString("message");
                                }
                                catch (JSONException e)
                                {
                                    Logger.info("Error doesn't contain a message. (%s)", rawResponse);
                                }

                                Logger.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d" , (errorMessage == null) ? "No message found" : errorMessage, responseCode);
                            }
                            else
                                Logger.error("Error 167 - Failed to parse json response. (%s)", rawResponse);
                        }

                        conn.disconnect();
                    }
                    catch (MalformedURLException e)
                    {
                        Logger.error("Error 169 - MalformedURLException %s", e, e);
                    }
                    catch (IOException e)
                    {
                        Logger.error("Error 170 - IOException %s", e, e);
                    }
                    catch (Exception e)
                    {
                        Logger.error("Error 171 - Exception %s", e, e);
                    }
                    finally
                    {
                        // Runs in finally so the callback learns the outcome even after an
                        // exception; didSucceed stays false on every error path.
                        if (callbackReference != null)
                            callbackReference.onResult(didSucceed);
                    }

                    return;
                }

                // Each of the three checks becomes a digit, 1 for present, e.g. "101" when
                // screenTag is null; the callback is not invoked on this path.
                Logger.warn("Uploading screen aborted. " + ("" + ((owner == null) ? 0 : 1) + ((screenTag == null) ? 0 : 1) + ((stringPositions == null) ? 0 : 1)));
            }
        });
    }

    /**
     * Returns true when no timestamp has been stored yet, since a missing preference reads as -1.
     * Otherwise the result is whether lastCalendar and newCalendar differ in month or year; the
     * stored value is read only to detect that first call.
     */
    private boolean shouldSendMau()
    {
        boolean firstCall = internal.DeviceInfo2.preferences.getLong("SydalioLastMAU", -1) < 0;
        if (firstCall)
            return true;

        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(System.currentTimeMillis());

        Calendar newCalendar = Calendar.getInstance();

        boolean differentMonth = lastCalendar.get(Calendar.MONTH ) != newCalendar.get(Calendar.MONTH) || lastCalendar.get(Calendar.YEAR) != newCalendar.get(Calendar.YEAR);

        Logger.info("should send Mau now month: %s last month: %s , result : %s", newCalendar.get(Calendar.MONTH), lastCalendar.get(Calendar.MONTH), differentMonth);

        return differentMonth;
    }
}
