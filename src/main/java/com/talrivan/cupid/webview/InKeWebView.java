package com.talrivan.cupid.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.files.WebViewJsBridgeCleaner;

/**
 * The H5 page's WebView, with the platform's unsafe JavaScript bridges removed.
 */
public class InKeWebView extends WebView {

    public InKeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebViewJsBridgeCleaner.removeJsInterfaces(this);
    }
}
