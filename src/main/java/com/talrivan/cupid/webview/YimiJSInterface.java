package com.talrivan.cupid.webview;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import app.webview.model.TextWrapper;

import lib.event.bus.BusManager;

public class YimiJSInterface {

    @SuppressLint("JavascriptInterface")
    @Keep
    @JavascriptInterface
    public void postMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        BusManager.getInstance().post(new TextWrapper(message));
    }
}
