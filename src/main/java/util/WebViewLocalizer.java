package util;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sydalio.android.Sydalio;

/**
 * Gives a web view's pages the app's translations: scripts call Sydalio.getString(key) and get the
 * translated text, or the key when there is none.
 */
public final class WebViewLocalizer {
    private WebViewLocalizer() {
    }

    public static void localize(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getString(String key) {
                return Sydalio.getTranslatedString(key, key);
            }
        }, "Sydalio");
    }
}
