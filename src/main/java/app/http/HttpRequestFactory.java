/*
 * Creates HttpRequest objects, either with given query parameters or with an immutable empty map
 * that adds no query.
 */
package app.http;

import java.util.Collections;
import java.util.Map;

public class HttpRequestFactory {
    public HttpRequest newRequest(String url) {
        return newRequestWithParams(url, Collections.emptyMap());
    }

    public HttpRequest newRequestWithParams(String url, Map<String, String> params) {
        return new HttpRequest(url, params);
    }
}
