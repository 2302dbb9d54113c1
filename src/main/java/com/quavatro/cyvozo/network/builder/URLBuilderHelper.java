/*
 * Stateless helper over android.net.Uri: getParamsMap reads a URL's query into an ordered map, and
 * getUrlStr adds encoded query parameters to a URL.
 */
package com.quavatro.cyvozo.network.builder;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query strings: read them from a URL, or append encoded parameters to one.
 */
public class URLBuilderHelper {

    private static final URLBuilderHelper INSTANCE = new URLBuilderHelper();

    public static URLBuilderHelper ins() {
        return INSTANCE;
    }

    public static Map<String, String> getParamsMap(String url) {
        Map<String, String> map = new LinkedHashMap<>();
        Uri uri = Uri.parse(url);
        // Opaque URIs such as mailto: have no query and give an empty map; a repeated name keeps
        // only its first value.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                map.put(name, uri.getQueryParameter(name));
            }
        }
        return map;
    }

    public String getUrlStr(String url, Map<String, String> common) {
        return getUrlStr(url, common, null);
    }

    /** Appends common then params; a key the URL already has is not repeated. */
    public String getUrlStr(String url, Map<String, String> common, Map<String, ?> params) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        append(builder, uri, common);
        append(builder, uri, params);
        return builder.build().toString();
    }

    private static void append(Uri.Builder builder, Uri uri, Map<String, ?> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (uri.getQueryParameter(entry.getKey()) == null) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }
}
