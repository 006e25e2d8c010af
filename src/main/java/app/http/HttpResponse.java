/*
 * Result of HttpRequest.execute: the status code and the body text (null when there was none).
 */
package app.http;

public class HttpResponse {
    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }
}
