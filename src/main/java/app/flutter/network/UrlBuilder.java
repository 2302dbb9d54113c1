/*
 * Builds a query URL from a base URL, an optional custom fragment and key=value parameters.
 * startUrl makes sure the URL contains '?' and joins the fragment, then appendParams adds each
 * entry behind its own '&'. Both public build methods run these same two steps.
 */
package app.flutter.network;

import android.text.TextUtils;

import java.util.Map;

public class UrlBuilder {

    public static String buildUrl(String url, Map<String, ?> params, String customUA) {
        StringBuilder stringBuilder = UrlBuilder.startUrl(url, customUA);
        UrlBuilder.appendParams(stringBuilder, params);
        return stringBuilder.toString();
    }

    public static String buildUrlAlias(String url, Map<String, ?> params, String customUA) {
        StringBuilder stringBuilder = UrlBuilder.startUrl(url, customUA);
        UrlBuilder.appendParams(stringBuilder, params);
        return stringBuilder.toString();
    }

    public static void appendParams(StringBuilder url, Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                url.append("&");
                url.append(entry.getKey());
                url.append("=");
                // append(Object) uses String.valueOf, so a null value is written as the text
                // "null".
                url.append(value);
            }
        }
    }

    public static StringBuilder startUrl(String url, String customUA) {
        StringBuilder urlBuilder = new StringBuilder(url);
        if (!url.contains("?")) {
            urlBuilder.append("?");
        }

        if (!TextUtils.isEmpty(customUA)) {
            if (customUA.startsWith("&")) {
                customUA = customUA.substring(1, customUA.length());
            }
            int length = urlBuilder.length();
            String string = urlBuilder.substring(length - 1, length);
            if (TextUtils.equals(string, "?")) {
                urlBuilder.append(customUA);
            } else {
                urlBuilder.append("&").append(customUA);
            }
        }
        return urlBuilder;
    }
}
