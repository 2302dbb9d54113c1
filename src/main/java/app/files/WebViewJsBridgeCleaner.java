/*
 * Removes three named JavaScript interfaces from a WebView on API 11 through 16; on every other
 * version it does nothing.
 */
package app.files;

import android.os.Build;
import android.webkit.WebView;

public class WebViewJsBridgeCleaner {

    public static void removeJsInterfaces(WebView webview) {
        final int version = Build.VERSION.SDK_INT;

        // Remove the JavaScript Bridges for API level 11 through 16
        if (version >= Build.VERSION_CODES.HONEYCOMB && version < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                webview.removeJavascriptInterface("searchBoxJavaBridge_");
                webview.removeJavascriptInterface("accessibility");
                webview.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable tr) {
                // Any error is printed and swallowed, so the caller always carries on.
                tr.printStackTrace();
            }
        }
    }
}
