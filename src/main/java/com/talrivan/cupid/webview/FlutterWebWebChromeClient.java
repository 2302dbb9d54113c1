/*
 * A WebChromeClient for a WebView inside an Activity, with two jobs. For fullscreen custom views,
 * such as video, it adds the view to the window's decor view, hides the WebView, applies immersive
 * flags, and reverses all of this on hide. For file inputs, each chooser entry point stores the
 * page's ValueCallback and then starts the picker. On Android 6.0 and later it first asks for
 * WRITE_EXTERNAL_STORAGE if that permission is missing. The host must forward onActivityResult and
 * onRequestPermissionsResult to this client. The picked image is resolved to a file URI for the
 * pending callback; on failure the pending callbacks receive null.
 */
package com.talrivan.cupid.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import app.files.UriPathResolver;

import io.flutter.plugins.webviewflutter.MediaFileChooser;

public class FlutterWebWebChromeClient extends WebChromeClient {

    /**
     * Set to null by detachActivity. The result and custom-view methods check it before touching
     * the window.
     */
    public Activity activity = null;
    public WebView webView = null;
    public View customView = null;
    public CustomViewCallback customViewCallback;
    /**
     * Holds the decor view's system UI flags from onShowCustomView so that onHideCustomView can
     * restore them.
     */
    public int savedSystemUiVisibility;
    /**
     * Filled by the openFileChooser overloads. It is answered at most once and then cleared.
     */
    public ValueCallback<Uri> fileUploadCallback = null;
    /**
     * Filled by onShowFileChooser. It is answered at most once and then cleared.
     */
    public ValueCallback<Uri[]> filePathCallback = null;
    public String cameraFilePath = null;

    public FlutterWebWebChromeClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (null == this.activity) {
            return;
        }
        if (requestCode == MediaFileChooser.REQUEST_CODE_FILE_CHOOSER) {
            // A result is taken only for RESULT_OK with a non-null intent, so cancelling the
            // picker gives null here.
            Uri result = intent != null && resultCode == Activity.RESULT_OK ?
                intent.getData() : null;

            // When the picker gave nothing, an existing file at cameraFilePath is used instead and
            // broadcast to the media scanner.
            if (result == null && !TextUtils.isEmpty(cameraFilePath)) {
                File cameraFile = new File(cameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    this.activity.sendBroadcast(
                            new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    result
                            )
                    );
                }
            }
            if (result != null) {
                String realPath = UriPathResolver.resolvePath(activity, result);
                if (!TextUtils.isEmpty(realPath)) {
                    File f = new File(realPath);
                    if (f.exists() && f.isFile()) {
                        result = Uri.fromFile(f);
                        // On Lollipop and later the callback from onShowFileChooser is answered.
                        // On older versions the callback from openFileChooser is answered.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            if (filePathCallback != null && result != null) {
                                filePathCallback.onReceiveValue(new Uri[]{result});
                                filePathCallback = null;
                                return;
                            }
                        } else {
                            if (fileUploadCallback != null && result != null) {
                                fileUploadCallback.onReceiveValue(result);
                                fileUploadCallback = null;
                                return;
                            }
                        }
                    }
                }
            }
            // Reached on cancel, on an unresolved path, or when no matching callback is waiting.
            // Answering with null lets the page's file input be used again.
            cancelPendingCallbacks();
        }
    }

    public final void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The request code that onActivityResult matches.
        activity.startActivityForResult(intent, MediaFileChooser.REQUEST_CODE_FILE_CHOOSER);
    }

    public void detachActivity() {
        activity = null;
    }

    @Override
    public void onHideCustomView() {
        this.webView.setVisibility(View.VISIBLE);
        // The WebView is made visible even when no custom view is showing.
        if ((this.customView == null) || (null == activity)) {
            return;
        }
        this.customView.setVisibility(View.GONE);
        FrameLayout localFrameLayout = (FrameLayout) this.activity.getWindow().getDecorView();
        localFrameLayout.removeView(this.customView);
        // The WebView is told the custom view is gone before the reference is cleared.
        this.customViewCallback.onCustomViewHidden();
        this.customView = null;
        super.onHideCustomView();
        localFrameLayout.setSystemUiVisibility(savedSystemUiVisibility);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        String.format("onShowCustomView: view width = %d, height = %d", view.getWidth(), view.getHeight());
        // A second show while a view is already displayed, or with no activity, hides the current
        // view instead of stacking another. The new view is not shown.
        if ((this.customView != null) || (null == activity)) {
            onHideCustomView();
            return;
        }
        this.customView = view;
        this.customView.setBackgroundColor(Color.BLACK);
        this.customViewCallback = callback;
        FrameLayout decorView = (FrameLayout) this.activity.getWindow().getDecorView();
        savedSystemUiVisibility = decorView.getWindowSystemUiVisibility();
        // -1 is MATCH_PARENT for both width and height, so the view covers the whole decor view.
        decorView.addView(this.customView, new FrameLayout.LayoutParams(-1, -1));
        this.webView.setVisibility(View.GONE);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        super.onShowCustomView(view, callback);
    }

    @Keep
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        filePathCallback = valueCallback;
        startFileChooser(activity);
        // Returning true claims the request. filePathCallback must later be answered through
        // onActivityResult, cancelPendingCallbacks or a permission denial.
        return true;
    }

    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        fileUploadCallback = uploadMsg;
        startFileChooser(activity);
    }

    @Keep
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        fileUploadCallback = uploadMsg;
        startFileChooser(activity);
    }

    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        fileUploadCallback = uploadMsg;
        startFileChooser(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (null == this.activity) {
            return;
        }
        // for android 6.0+ upload image
        switch (requestCode) {
            // 1 is the request code passed to requestPermissions in startFileChooser.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                } else {
                    Toast.makeText(activity, "请到系统设置开启存储卡读写权限", Toast.LENGTH_LONG).show();
                    // On denial the page is answered with an empty selection and the callback is
                    // cleared.
                    filePathCallback.onReceiveValue(new Uri[]{});
                    filePathCallback = null;
                }
                break;
            }
            default:
                break;
        }
    }

    public final void cancelPendingCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (fileUploadCallback != null) {
            fileUploadCallback.onReceiveValue(null);
            fileUploadCallback = null;
        }
    }

    public final void startFileChooser( Activity activity ){

        // From Android 6.0 storage access is a runtime permission. If it is missing, picking waits
        // for onRequestPermissionsResult with code 1; older versions go straight to the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                String[] permissions = new String[1];
                permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

                ActivityCompat.requestPermissions(activity, permissions, 1);
            } else {
                openImagePicker();
            }
        } else {
            openImagePicker();
        }

    }

}
