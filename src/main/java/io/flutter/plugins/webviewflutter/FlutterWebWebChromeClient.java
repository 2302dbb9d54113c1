/*
 * Connects a WebView's browser events to the host activity and to MediaFileChooser. When a log
 * callback is set, page console messages are forwarded to it. Fullscreen video works by adding the
 * page's custom view to the activity decor view, hiding the WebView and changing the system UI
 * flags; the hide path undoes each of these steps. onShowCustomView saves the view, its callback
 * and the old UI flags, and onHideCustomView uses them. Every file-chooser entry point passes its
 * callback and accept type to the shared MediaFileChooser.
 */
package io.flutter.plugins.webviewflutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

public class FlutterWebWebChromeClient extends WebChromeClient {

    public static final String TAG = "FlutterChromeClient";

    public Activity mActivity;
    public WebView mWebView;
    public WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Non-null only while a fullscreen view is attached to the decor view; onShowCustomView uses
     * it to detect a second show request.
     */
    public View mCustomView;
    /**
     * Flags saved by onShowCustomView before it changes them, and put back by onHideCustomView.
     */
    public int normalSystemUiVisibility;
    public final MediaFileChooser mMediaFileChooser;

    public FlutterWebWebChromeClient(Activity activity, WebView webView, MediaFileChooser mediaFileChooser) {
        mActivity = activity;
        mWebView = webView;
        mMediaFileChooser = mediaFileChooser;
    }

    /**
     * Clears only the activity; after this, show and hide skip all decor view work.
     */
    public void dispose() {
        mActivity = null;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Forwarding is extra to the default handling, because the result always comes from super.
        if (WebViewFlutterPlugin.getIKLogCallback() != null) {
            // 将网页控制台日志（源文件、行号、内容）转发给日志回调
            String log = "源文件名：" + consoleMessage.sourceId() + "：行号：" + consoleMessage.lineNumber() + ":log内容：" +
                    consoleMessage.message();
            WebViewFlutterPlugin.getIKLogCallback().log(log);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onHideCustomView() {
        // Runs before the guard so the page is shown again even when there is no custom view or
        // the activity is gone.
        mWebView.setVisibility(View.VISIBLE);
        if (mCustomView == null || mActivity == null) {
            return;
        }

        mCustomView.setVisibility(View.GONE);
        FrameLayout parent = (FrameLayout) mActivity.getWindow().getDecorView();
        parent.removeView(mCustomView);
        // The WebView is told the view is gone only after the view is removed, and the reference
        // is cleared so the next show is not taken as a duplicate.
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;

        super.onHideCustomView();

        parent.setSystemUiVisibility(normalSystemUiVisibility);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        String.format("onShowCustomView: view width = %d, height = %d", view.getWidth(), view.getHeight());
        // A second show while one is active, or any show after dispose, hides the current view
        // rather than stacking another view.
        if (mCustomView != null || mActivity == null) {
            onHideCustomView();
            return;
        }

        mCustomView = view;
        mCustomView.setBackgroundColor(Color.BLACK);
        mCustomViewCallback = callback;
        FrameLayout parent = (FrameLayout) mActivity.getWindow().getDecorView();
        // Captured before the view is added so the hide path can restore the exact prior flags.
        normalSystemUiVisibility = parent.getWindowSystemUiVisibility();
        parent.addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.setVisibility(View.GONE);

        // 全屏显示自定义视图时隐藏系统栏
        parent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.INVISIBLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        super.onShowCustomView(view, callback);
    }


    @SuppressWarnings("unused")
    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mMediaFileChooser.showMediaFileChooser(MediaFileChooser.ACCEPT_TYPE_IMAGE, uploadMsg);
    }

    @Keep
    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        mMediaFileChooser.showMediaFileChooser(acceptType, uploadMsg);
    }

    /**
     * The capture argument is ignored; only the accept type is used to choose the picker.
     */
    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mMediaFileChooser.showMediaFileChooser(acceptType, uploadMsg);
    }

    @Keep
    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        String accept =
                fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0
                        && !fileChooserParams.getAcceptTypes()[0].isEmpty() ? fileChooserParams.getAcceptTypes()[0] : MediaFileChooser.ACCEPT_TYPE_IMAGE;
        mMediaFileChooser.showMediaFileChooserAboveL(accept, filePathCallback);
        // Returning true commits this client to answering filePathCallback, which MediaFileChooser
        // does on every result path it handles.
        return true;
    }

}
