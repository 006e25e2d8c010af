/*
 * Holds the SDK's runtime state (configuration database, flags, main-thread handler, view
 * references) and pulls translation updates from a remote host. updateTranslations builds a JSON
 * request from the requested or default groups and languages, any pending missing-string entries,
 * and the locally stored group versions. It then signs the body with an HMAC and sends it as a GET
 * query or a POST body. A 200 response goes to the database parser, and the callback always gets
 * the outcome. MissingTranslationTimer calls update when the timer expires and missing strings are
 * pending, and clears them once that update succeeds. The missing-translations map is shared
 * between these paths and is always locked on itself.
 */
package com.sydalio.android;

import logging.Logger;
import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkCore {
    public static boolean debugEnabled = true;
    public static final long DEFAULT_DELAY = 9L;

    public boolean active2 = false;
    /**
     * The enabled flag of this database gates updateTranslations: when it is false, no request is
     * built and the callback gets false immediately.
     */
    public SdkDatabase config = new SdkDatabase(null);
    public internal.DeviceInfo2 core;

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread, whatever
     * thread posts it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String baseUrl = "https://sdkapicdn.example";
    public String customUrl = null;

    public String appKey;
    public Resources resources;
    /**
     * When true, updateTranslations runs its request on a background thread; when false, the whole
     * network call runs synchronously on the caller's thread.
     */
    public boolean autoUpdate = true;
    public boolean autoOcr = false;
    public boolean started = false;
    public boolean ready = false;
    public boolean busy = false;

    public ViewGroup rootView = null;
    public ViewGroup contentView = null;
    public final HashMap<String, HashMap<String, String>> translations = new HashMap<>();

    public Context context;

    /**
     * Only the end of the countdown matters: onTick is empty and the 1000 ms interval just sets
     * the tick rate.
     */
    public class MissingTranslationTimer extends CountDownTimer {
        public SdkCore owner;
        /**
         * The delay is the total time in milliseconds before onFinish fires.
         */
        public MissingTranslationTimer(long delay, SdkCore appObj) {
            super(delay, 1000);
            owner = appObj;
        }

        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            // The size is read under the map's own monitor, the same lock the request builder and
            // the success callback use, so the check never sees a half-updated map.
            boolean check = false;
            synchronized (getMissingTranslations(owner)) {
                check = getMissingTranslations(owner).size() > 0;
            }
            if (check) {
                Logger.debug("Send missing Translations.");
                // Passes null groups and languages. The callback clears the map only on success,
                // so after a failed send the entries stay for the next attempt.
                owner.update(null, null, new internal.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            synchronized (getMissingTranslations(owner)) {
                                Logger.info("Updated missing Translations.");
                                getMissingTranslations(owner).clear();
                            }
                        }
                    }
                });
            }
            // Busy is cleared right after the update is dispatched, not when it completes, and
            // also when nothing was pending.
            setBusy(owner, false);
        }
    }

    /**
     * The method lock covers only the setup and, when autoUpdate is false, the inline run. With
     * autoUpdate on, the request itself runs later on another thread, outside this lock.
     */
    private synchronized void updateTranslations(final List<String> reqGroups, final List<String> reqLangs, final String acceptHost, final internal.ResultCallback callback) {
        if (!config.enabled) {
            if (callback != null) callback.onResult(false);
            return;
        }
        Logger.debug("update called with parameters groups: %s and languages: %s", reqGroups, reqLangs);

        // Captured so the anonymous Runnable can pass this instance to the static-style helpers.
        final SdkCore ref = this;

        Runnable runnable = new Runnable() {
            // This field shadows the method's callback parameter. withCallback fills it when the
            // Runnable is created, and the finally block reports through it.
            internal.ResultCallback callback;
            Runnable withCallback(internal.ResultCallback c) {
                callback = c;
                return this;
            }

            public void run() {
                List<String> updateGroups;
                // A non-empty request is copied into a fresh list. Null or empty falls back to the
                // default update groups.
                if (reqGroups != null && reqGroups.size() > 0) {
                    updateGroups = new ArrayList<>();
                    updateGroups.addAll(reqGroups);
                }
                else {
                    updateGroups = getUpdateGroups(ref);
                }
                // The chosen language list must be mutable, because languages from missing entries
                // are appended to it further down.
                List<String> languages = buildLanguages(SdkCore.this, reqLangs != null && reqLangs.size() > 0 ? reqLangs : getUpdateLanguages(ref));

                Logger.verbose("update will execute with groups: %s and languages: %s", updateGroups, languages);

                Map<String, Object> params = new HashMap<>();


                boolean sendRequestPost = false;

                // append missing strings to the post request
                synchronized (getMissingTranslations(ref)) {
                    // Any pending missing string forces a POST. Each language becomes an object of
                    // key to value, with null values sent as "". For example,
                    // {"de":{"title":null}} becomes missingEntries {"de":{"title":""}}, and "de"
                    // is appended to languages if it was not requested.
                    if (getMissingTranslations(ref).size() > 0) {
                        sendRequestPost = true;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            for (Map.Entry<String, HashMap<String, String>> langs : getMissingTranslations(ref).entrySet()) {
                                HashMap<String, String> missing = langs.getValue();
                                JSONObject langJSONObject = new JSONObject();
                                for (Map.Entry<String, String> missingString : missing.entrySet()) {
                                    langJSONObject.put(missingString.getKey(),
                                            missingString.getValue() != null ? missingString.getValue() : "");
                                }

                                jsonObject.put(langs.getKey(), langJSONObject);
                                if (!languages.contains(langs.getKey()))
                                {
                                    languages.add(langs.getKey());
                                    Logger.verbose("Add missing string lang which was not requested = "+langs.getKey());
                                }
                            }
                        } catch (JSONException exc) {
                            // A JSON error is only logged; whatever part of missingEntries was
                            // built is still sent.
                            Logger.error("Error 164 - Error preparing Missing Strings. %s", exc.getLocalizedMessage(), exc);
                        }

                        params.put("missingEntries", jsonObject);
                        Logger.verbose("missing json %s", jsonObject);
                    }
                }

                // build requestedData
                HashMap<String, HashMap<String, Integer>> requestedData = new HashMap<>();
                // requestedData maps language to group to stored version. With languages [en, de]
                // and group [main], the result is something like
                // {"en":{"main":3},"de":{"main":0}}. Offline, every version is 0, so the full
                // content is requested.
                for (String lng : languages) {
                    HashMap<String, Integer> lngdata = new HashMap<>();
                    for (String grp : updateGroups) {
                        Integer version = new Integer(0);

                        if (!isOffline())
                            version = getDatabase(ref).getGroupVersion(grp, lng);
                        lngdata.put(grp, version);
                    }
                    requestedData.put(lng, lngdata);
                }

                params.put("requestedData", requestedData);

                // A host that isn't accepted while updates are possible also switches the request
                // to POST.
                if (canUpdate(ref) && !isHostAllowed(ref, acceptHost)) {
                    sendRequestPost = true;
                }

                // Offline requests ask for draft content and always use POST.
                if (isOffline()) {
                    params.put("returnDraft", true);
                    sendRequestPost = true;
                }

                // Device and SDK details go into the body only for POST; for GET they are sent as
                // request headers instead.
                if(sendRequestPost) {
                    params.put("deviceModel", internal.DeviceInfo2.deviceModel);
                    params.put("genuine", internal.DeviceInfo2.genuine);
                    params.put("platform", internal.DeviceInfo2.platform);
                    params.put("operatingSystem", internal.DeviceInfo2.operatingSystem);
                    params.put("bundleIdentifier", internal.DeviceInfo2.bundleIdentifier);
                    params.put("bundleVersion", internal.DeviceInfo2.bundleVersion);
                    params.put("did", internal.DeviceInfo2.did);
                    params.put("deviceLanguage", internal.DeviceInfo2.deviceLanguage);
                    params.put("deviceLanguageLong", internal.DeviceInfo2.deviceLanguageLong);
                    params.put("deviceLocale", internal.DeviceInfo2.deviceLocale);
                    params.put("sdkVersion", Sydalio.getVersion());
                }

                boolean success = false;
                int status = -1;
                String url = acceptHost + "/v4/mobile-apps/sdk/" + getDatabase(ref).appId;

                JSONObject jsonObject = new JSONObject();

                // Converts params to JSON. Lists keep only their String items. HashMaps become
                // nested objects, but only for the two-level shape of String to map of String to
                // Integer, which is what requestedData has. Anything else, including the
                // missingEntries JSONObject, is put as is.
                for (String key : params.keySet()) {
                    try {
                        Object o = params.get(key);
                        if(o instanceof List) {
                            JSONArray jsonArray = new JSONArray();
                            for(Object obj : ((List)o))
                                if(obj instanceof String)
                                    jsonArray.put(obj);
                            jsonObject.put(key, jsonArray);
                        } else if(o instanceof HashMap) {
                            JSONObject jsonObj = new JSONObject();
                            for(Object objkey1 : ((HashMap)o).keySet()) {
                                if (objkey1 instanceof String) {
                                    Object objval1 = ((HashMap)o).get(objkey1);
                                    if(objval1 instanceof HashMap) {
                                        JSONObject jsonObj2 = new JSONObject();
                                        HashMap jsonmp = (HashMap) ((HashMap)o).get(objkey1);
                                        for(Object onjkey2 : jsonmp.keySet())
                                            if(onjkey2 instanceof String && jsonmp.get(onjkey2) instanceof Integer)
                                                jsonObj2.put((String) onjkey2, (Integer)jsonmp.get(onjkey2));
                                        jsonObj.put((String)objkey1, jsonObj2);
                                    }
                                }
                            }
                            jsonObject.put(key, jsonObj);
                        } else {
                            jsonObject.put(key, o);
                        }
                    } catch (JSONException exp) {
                        Logger.error("Error 165 - Error creating JSONObject", exp.getLocalizedMessage(), exp);
                    }
                }
                try {
                    // Rebuilds requestedData with its language keys inserted in sorted order. Each
                    // pass of the loop advances through next() in its body.
                    JSONObject obj = jsonObject.getJSONObject("requestedData");
                    List<String> list = new ArrayList<>();
                    for (Iterator<?> i = obj.keys(); i.hasNext(); i.hasNext()) {
                        list.add(i.next().toString());
                    }
                    Collections.sort(list);
                    JSONObject result = new JSONObject();
                    for (String key : list) {
                        result.put(key, obj.get(key));
                    }
                    jsonObject.put("requestedData",result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The body is serialized once and reused for the signature and for the POST
                // payload or GET query, so the signed text and the sent text are the same string.
                String body = jsonObject.toString();
                // A fixed string used both as the timestamp header and in the signed input.
                String ts = "213374411";
                // the signature covers the body wrapped in the timestamp on both sides
                String hmac = internal.DeviceInfo2.hmac(ts+body+ts, getDatabase(ref).apiSecret);
                HttpURLConnection httpAcr = null;
                try {
                    if (!sendRequestPost) {
                        // For GET, the whole JSON body is URL-encoded into a single params query
                        // parameter.
                        url += "?params=" + URLEncoder.encode(body, "UTF-8");
                    }

                    URL acr = new URL(url);
                    Logger.verbose("sydalio host url '%s'", url);
                    httpAcr = (HttpURLConnection) acr.openConnection();
                    httpAcr.setRequestMethod((sendRequestPost) ? "POST" : "GET");
                    httpAcr.setRequestProperty("Accept-Encoding", "gzip");
                    httpAcr.setRequestProperty("Content-Type", "application/json");
                    httpAcr.setRequestProperty("timestamp", ts);
                    httpAcr.setRequestProperty("hmac", hmac);
                    // The stored last version is sent as a header on every request, GET or POST.
                    httpAcr.setRequestProperty("lastversion", Integer.toString(getDatabase(ref).lastVersion));
                    if (sendRequestPost) {
                        httpAcr.setDoOutput(true);
                        // The declared length and the written bytes both come from
                        // body.getBytes(), so they always agree.
                        httpAcr.setFixedLengthStreamingMode(body.getBytes().length);
                        OutputStream outputStream = httpAcr.getOutputStream();
                        outputStream.write(body.getBytes());
                        outputStream.flush();
                    }
                    else {
                        httpAcr.setRequestProperty("deviceModel", internal.DeviceInfo2.deviceModel);
                        httpAcr.setRequestProperty("genuine", internal.DeviceInfo2.genuine);
                        httpAcr.setRequestProperty("platform", internal.DeviceInfo2.platform);
                        httpAcr.setRequestProperty("operatingSystem", internal.DeviceInfo2.operatingSystem);
                        httpAcr.setRequestProperty("bundleIdentifier", internal.DeviceInfo2.bundleIdentifier);
                        httpAcr.setRequestProperty("bundleVersion", internal.DeviceInfo2.bundleVersion);
                        httpAcr.setRequestProperty("did", internal.DeviceInfo2.did);
                        httpAcr.setRequestProperty("deviceLanguage", internal.DeviceInfo2.deviceLanguage);
                        httpAcr.setRequestProperty("deviceLanguageLong", internal.DeviceInfo2.deviceLanguageLong);
                        httpAcr.setRequestProperty("deviceLocale", internal.DeviceInfo2.deviceLocale);
                        httpAcr.setRequestProperty("sdkVersion", Sydalio.getVersion());
                    }
                    // Sends the request and blocks until the response status arrives.
                    status = httpAcr.getResponseCode();

                    if (status == HttpURLConnection.HTTP_OK) {
                        stream.CountingReader response;
                        // The response is decompressed only when the server marks it gzip. The
                        // CountingReader tracks the bytes read for the size log below.
                        if (httpAcr.getContentEncoding() != null && httpAcr.getContentEncoding().equals("gzip")) {
                            GZIPInputStream gzipInputStream = new GZIPInputStream(httpAcr.getInputStream());
                            response = new stream.CountingReader(new InputStreamReader(gzipInputStream, "UTF-8"));
                        } else
                            response = new stream.CountingReader(new InputStreamReader(httpAcr.getInputStream(), "UTF-8"));

                        // parse json object and fill db
                        success = getDatabase(ref).parseResponse(response);

                        if (success) {
                            Logger.debug("Response content length (in Bytes): %d", response.getByteCount());

                            // A successful offline fetch while not active turns debug mode off and
                            // restarts.
                            if (isOffline() && !isActive()) {
                                setDebugModeFor(ref, false);
                                restart(ref);
                            }

                            // State is refreshed only after a POST.
                            if(sendRequestPost)
                            {
                                refreshState(ref);
                            }
                        }

                        // After any 200 response, parsed or not, a set logging flag is cleared
                        // once and the new logging state is applied.
                        if (isLoggingEnabled()) {
                            setLoggingEnabled(false);
                            applyLoggingState(SdkCore.this);
                        }
                    } else {
                        // try to read error response
                        StringBuilder responseBuilder = new StringBuilder();
                        // Reads the error body, falling back to the normal input stream when the
                        // connection gives no error stream, and logs its message field if the body
                        // parses as JSON.
                        InputStream errorStream = httpAcr.getErrorStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : httpAcr.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                        String errorResp = responseBuilder.toString();
                        httpAcr.disconnect();
                        String message = null;

                        // try to parse json response
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(errorResp);
                        } catch (Exception ex) {
                            Logger.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", ex.getLocalizedMessage(), status, ex);
                        }
                        if (respJson == null) {
                            Logger.error("Error 167 - Failed to parse json response. (%s, StatusCode = %d)", errorResp, status);
                        } else {
                            try {
                                message = respJson.getString("message");
                            }catch(JSONException e){
                                Logger.verbose("Error doesn't contain a message. (%s, StatusCode = %d)", errorResp, status);

                            }
                            Logger.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", message == null ? "No message found" : message, status);
                        }
                        // Any status other than 200 reports failure, whatever the body said.
                        success = false;
                    }
                    httpAcr.disconnect();
                } catch (MalformedURLException e) {
                    Logger.error("Error 169 - MalformedURLException %s - StatusCode %d", e, status, e);
                } catch (IOException e) {
                    Logger.error("Error 170 - IOException %s - StatusCode %d", e, status, e);
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.error("Error 171 - Exception %s - StatusCode %d", e, status, e);
                } finally {
                    // A set translations-enabled flag makes this run log the initialized message
                    // once and clears the flag, so later runs skip it.
                    if (isTranslationsEnabled()) {
                        setTranslationsEnabled(false);
                        Logger.info("%sinitialized!", success?"successfully ": "");
                    }

                    // The callback is called once per run from this finally block, on the thread
                    // that ran the Runnable, which is a background thread when autoUpdate is on.
                    if(this.callback != null)
                        this.callback.onResult(success);
                }

            }
        }.withCallback(callback);

        // runOnBackgroundThread is used only when autoUpdate is on; otherwise the request blocks
        // the caller until the callback has fired.
        if (autoUpdate)
            runOnBackgroundThread(runnable);
        else
            runnable.run();

    }

}
