/*
 * Builds and runs a single HTTPS GET request. The stored parameters are URL-encoded into a query
 * that is appended to the base URL, and headers gathered through addHeader are set on the
 * connection. The body is read as UTF-8 text and returned, with the status code, in an
 * HttpResponse. Headers must be added before execute is called, and the stream and connection are
 * released on both success and failure.
 */
package app.http;

import com.google.firebase.crashlytics.internal.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {
    private static final int BUFFER_SIZE = 8192;
    private static final String METHOD_GET = "GET";
    private static final int TIMEOUT_MS = 10000;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final String url;

    public HttpRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Joins entries as key=value pairs separated by & in the map's iteration order. Only values
     * are URL-encoded; keys are appended as given, and a null value becomes empty, so {a: "x y",
     * b: null} gives a=x+y&b=.
     */
    private String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        Entry<String, String> param = iterator.next();
        sb.append(param.getKey());
        sb.append("=");
        if (param.getValue() != null) {
            sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        } else {
            sb.append("");
        }
        while (iterator.hasNext()) {
            Entry<String, String> param2 = iterator.next();
            sb.append("&");
            sb.append(param2.getKey());
            sb.append("=");
            if (param2.getValue() != null) {
                sb.append(URLEncoder.encode(param2.getValue(), "UTF-8"));
            } else {
                sb.append("");
            }
        }
        return sb.toString();
    }

    private String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String query = buildQuery(params);
        // An empty parameter map produces an empty query, and the URL is then returned unchanged.
        if (query.isEmpty()) {
            return url;
        }
        if (url.contains("?")) {
            if (!url.endsWith("&")) {
                query = "&" + query;
            }
        } else {
            query = "?" + query;
        }
        return url + query;
    }

    private String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        char[] buffer = new char[8192];
        StringBuilder response = new StringBuilder();
        while (true) {
            // Reads in chunks of up to 8192 chars until end of stream, appending only the chars
            // actually read.
            int charsRead = reader.read(buffer);
            if (charsRead == -1) {
                return response.toString();
            }
            response.append(buffer, 0, charsRead);
        }
    }

    public HttpResponse execute() throws IOException {
        String response = null;
        InputStream inputStream = null;
        HttpsURLConnection httpsURLConnection = null;
        int responseCode;
        try {
            String urlString = appendQuery(this.url, this.params);
            Logger.getLogger().v("GET Request URL: " + urlString);
            URL url = new URL(urlString);
            // The cast requires an https URL, because the connection opened for any other scheme
            // is not an HttpsURLConnection.
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            // Both the read and connect timeouts are 10 seconds, the value held in TIMEOUT_MS.
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.setConnectTimeout(10000);
            httpsURLConnection.setRequestMethod("GET");
            for (Entry<String, String> entry : this.headers.entrySet()) {
                httpsURLConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
            httpsURLConnection.connect();
            responseCode = httpsURLConnection.getResponseCode();
            inputStream = httpsURLConnection.getInputStream();
            if (inputStream != null) {
                response = readStream(inputStream);
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                inputStream.close();
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            throw th;
        }
        if (inputStream != null) {
            inputStream.close();
        }
        httpsURLConnection.disconnect();
        // The body stays null when getInputStream returned no stream.
        return new HttpResponse(responseCode, response);
    }

    /**
     * Returns this so calls can be chained; putting the same key again replaces the earlier value.
     */
    public HttpRequest addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    public HttpRequest addHeaderEntry(Entry<String, String> entry) {
        return addHeader(entry.getKey(), entry.getValue());
    }
}
