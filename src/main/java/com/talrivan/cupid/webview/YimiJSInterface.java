package com.talrivan.cupid.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import java.util.Locale;

import app.webview.model.TextWrapper;

import lib.event.bus.BusManager;

public class YimiJSInterface {

    /** Host of the page the screen opened: only its pages reach the bridge. */
    public final String host;
    /** Host of the page now shown, set on the main thread as each page starts. */
    public volatile String pageHost;

    public YimiJSInterface(String url) {
        this.host = hostOf(url);
        this.pageHost = host;
    }

    public static String hostOf(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host.toLowerCase(Locale.ROOT);
    }

    @SuppressLint("JavascriptInterface")
    @Keep
    @JavascriptInterface
    public void postMessage(String message) {
        if (TextUtils.isEmpty(message) || !host.equals(pageHost)) {
            return;
        }
        BusManager.getInstance().post(new TextWrapper(message));
    }
}
