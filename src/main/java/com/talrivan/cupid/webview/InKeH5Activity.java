/*
 * Shows a web page full screen. start() puts a WebPageConfig into the intent, and onCreate reads
 * it, styles the status bar, registers on the event bus and inflates the layout before setting up
 * the views and the WebView. A custom WebViewClient routes each navigation in one of three ways:
 * two app schemes open external apps, one payment host is reloaded with a Referer header, and
 * every other URL loads in the same view. Each page start updates the host check of the JavaScript
 * bridge, and each page finish refreshes the title bar. Bus events can close the screen, load a
 * URL or run JavaScript, and finish() tears the WebView down.
 */
package com.talrivan.cupid.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrivan.sweetlove.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugins.webviewflutter.FlutterWebWebChromeClient;
import io.flutter.plugins.webviewflutter.MediaFileChooser;

import app.webview.model.Marker;
import app.webview.model.TextBox;
import app.webview.model.TextHolder;
import app.webview.model.WebPageConfig;

import com.talrivan.cupid.CupidConfig;

import lib.event.bus.BusManager;
import lib.event.bus.Subscribe;
import lib.event.bus.ThreadMode;

/**
 * Clicks from the back button, the reload view and both right-side controls all arrive in onClick,
 * but only the back button and the reload view do anything there.
 */
public class InKeH5Activity extends Activity implements View.OnClickListener {
    public static final String TAG = InKeH5Activity.class.getSimpleName();

    public InKeWebView webView;
    public ImageButton backButton;
    public FlutterWebWebChromeClient chromeClient;
    public View loadingView;
    public TextView titleView;
    public TextView rightText;
    public ImageButton rightButton;

    public WebViewClient webViewClient;
    public YimiJSInterface jsInterface;

    /**
     * Set in onPause and cleared in onResume, so onResume can tell a return to the screen apart
     * from the first time it is shown.
     */
    public boolean paused;
    public boolean showNativeTitleBar;
    /**
     * Copied from the config by readIntentParams, which must run before onCreate reads this flag
     * to style the window.
     */
    public boolean fitSystemUI;

    /**
     * Filled twice from the same intent extra: once by readIntentParams and again by initWebView.
     */
    public WebPageConfig params;

    /**
     * Set only by a Marker event, so that finish() skips the slide-out exit animation.
     */
    public boolean closeRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The platform requires this call before any content is added, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // If the config is missing, finish() is called here but onCreate still runs the later
        // steps, and initWebView repeats the same check.
        this.readIntentParams();
        //手动修改状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // With fitSystemUI the status bar is opaque white with dark icons. Otherwise the
            // content is laid out behind a transparent status bar and under the navigation area.
            if (fitSystemUI) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(0xFFFFFFFF);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        // Unregistered in onDestroy. While registered, the three onEventMainThread handlers
        // receive bus events.
        BusManager.getInstance().register(this);
        setProgressBarVisibility(false);
        setContentView(R.layout.activity_main_web);
        // This slide-in entry animation pairs with the slide_right_out exit animation in finish().
        overridePendingTransition(R.anim.slide_right_in, 0);
        // initViews must run first, because initWebView uses webView and loadingView.
        this.initViews();
        this.initWebView();
    }

    /**
     * Closes the screen when there are no extras, no config or an empty URL, so later code can
     * expect a non-empty URL.
     */
    public final void readIntentParams() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            this.finish();
            return;
        }
        this.params = (WebPageConfig) intent.getSerializableExtra("WEBKIT_PARAMS");
        if (this.params == null || StringUtils.isEmpty(this.params.url)) {
            this.finish();
            return;
        }

        this.showNativeTitleBar = this.params.needShowNativeTitleBar;
        this.fitSystemUI = this.params.fitSystemUI;
    }

    /**
     * Relies on params being set. A null params throws here.
     */
    public final String getUrl() {
        return this.params.url;
    }

    public final void initViews() {
        // The title bar is hidden unless the config asks for it, but its views are still looked up
        // and wired.
        findViewById(R.id.title_bar).setVisibility(showNativeTitleBar ? View.VISIBLE : View.GONE);
        loadingView = findViewById(R.id.loading_nocontent);
        loadingView.setOnClickListener(this);
        titleView = (TextView) findViewById(io.rong.libcore.R.id.title);
        titleView.setText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The elevation of 1.5dp is converted to pixels for the current screen density.
            findViewById(R.id.title_bar).setElevation(AndroidUnit.DP.toPx(1.5f));
        }
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.right_txt);
        rightText.setOnClickListener(this);
        rightButton = (ImageButton) findViewById(R.id.rbtn);
        rightButton.setOnClickListener(this);
        webView = (InKeWebView) findViewById(R.id.webview);
    }

    public final void initWebView() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            this.finish();
            return;
        }
        this.params = (WebPageConfig) intent.getSerializableExtra("WEBKIT_PARAMS");
        if (this.params == null || StringUtils.isEmpty(this.params.url)) {
            this.finish();
            return;
        }
        updateTitleBar();
        webView.clearView();
        webView.clearHistory();
        // The client is created only once and kept in a field, so a second call reuses it.
        if (webViewClient == null) {
            webViewClient = new WebViewClient() {
                // The referer depends on the environment and is sent only with requests to the
                // payment host.
                public String referer = CupidConfig.isTestEnv() ? "https://testh5.webapp.example/" : "https://h5.webapp.example/";

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Records the host of each page that starts. YimiJSInterface.postMessage drops
                    // messages unless this host equals the host of the first URL.
                    jsInterface.pageHost = YimiJSInterface.hostOf(url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // When the config has no title, webView.getTitle() can supply one only after
                    // the page has loaded, so the bar is refreshed here.
                    refreshTitleBar(InKeH5Activity.this);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        if (InKeH5Activity.shouldInterceptUrl(InKeH5Activity.this, view, url)) {
                            return true;
                        }
                        // A plain substring test, so the payment host matches anywhere in the URL.
                        if (url.contains("https://wx.tenpay.com")) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", referer);
                            view.loadUrl(url, extraHeaders);
                            return true;
                        } else {
                            // Loading the URL here and returning true keeps all other navigation
                            // inside this WebView.
                            view.loadUrl(url);
                            return true;
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Applies the same routing as the string variant, using the URL of the
                    // request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (InKeH5Activity.shouldInterceptUrl(InKeH5Activity.this, view, request.getUrl().toString())) {
                            return true;
                        }
                        if (request.getUrl().toString().contains("https://wx.tenpay.com")) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", referer);
                            view.loadUrl(request.getUrl().toString(), extraHeaders);
                            return true;
                        }
                        view.loadUrl(request.getUrl().toString());
                        return true;
                    }
                    return false;
                }

            };
        }
        this.webView.setWebViewClient(webViewClient);
        // The MediaFileChooser gets its activity results and permission results forwarded from
        // onActivityResult and onRequestPermissionsResult.
        this.chromeClient = new FlutterWebWebChromeClient(this, webView, new MediaFileChooser(this));
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.loadingView.setVisibility(View.GONE);
        this.webView.loadUrl(this.getUrl());
        // A colour of 0 is fully transparent ARGB, so the layout behind the WebView shows until
        // the page paints.
        this.webView.setBackgroundColor(0);
        // The bridge is created after loadUrl is issued. Page callbacks arrive later on the main
        // thread, so onPageStarted sees it.
        this.jsInterface = new YimiJSInterface(this.getUrl());
        // Page scripts reach the bridge under the name LXFlutter. Its postMessage puts the text on
        // the event bus as a TextWrapper.
        this.webView.addJavascriptInterface(this.jsInterface, "LXFlutter");

        // File access is turned off. configureSecuritySettings also blocks file-URL cross access
        // and mixed content.
        this.webView.getSettings().setAllowFileAccess(false);
        this.configureSecuritySettings(webView.getSettings());
        this.webView.getSettings().setSavePassword(false);
    }

    /**
     * A static entry point that lets the anonymous client refresh the bar of its activity.
     */
    public static void refreshTitleBar(InKeH5Activity activity) {
        activity.updateTitleBar();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            this.onBackPressed();
        }
        // Reloads the original URL of the current page.
        if (id == R.id.loading_nocontent) {
            if (this.webView != null) {
                this.webView.loadUrl(this.webView.getOriginalUrl());
            }
        }
    }


    /**
     * Walks back through the WebView history first and leaves the screen only when no history is
     * left. Exceptions are printed, not thrown.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int mRequestCode, int resultCode, Intent data) {
        super.onActivityResult(mRequestCode, resultCode, data);
        if (chromeClient != null) {
            chromeClient.mMediaFileChooser.onActivityResult(mRequestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // A close requested by a Marker event has no exit animation. Any other close slides out.
        overridePendingTransition(0, closeRequested ? 0 : R.anim.slide_right_out);
        // Releasing here means webView is null after finish(). This is why the bus handlers check
        // it for null.
        this.releaseWebView();
    }

    /**
     * 做一些清理的工作
     */
    public final void releaseWebView() {
        try {
            if (webView != null) {
                webView.clearAnimation();
                webView.clearChildFocus(webView);
                webView.clearDisappearingChildren();
                webView.clearFocus();
                webView.clearFormData();
                webView.clearHistory();
                webView.clearMatches();
                webView.clearSslPreferences();
                webView.clearView();
                webView.clearCache(true);
                webView.onPause();
                webView.destroy();
                webView = null;
            }
        } catch (Throwable ignore) {

        }
    }

    /**
     * Wraps the config under the key the activity reads back. A context that is not an Activity
     * needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void start(Context context, WebPageConfig params) {
        Intent intent = new Intent(context, InKeH5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WEBKIT_PARAMS", params);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.chromeClient != null) {
            // Disposes the chrome client and releases its chooser, which are separate from the
            // WebView that finish() releases.
            this.chromeClient.dispose();
            this.chromeClient.mMediaFileChooser.destroy();
        }
        BusManager.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onEventMainThread(Marker w) {
        // Closes the screen without the exit animation.
        closeRequested = true;
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onEventMainThread(TextBox w) {
        if (webView != null) {
            // Loads the value carried by the event as a URL in the current WebView.
            webView.loadUrl(w.value);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onEventMainThread(TextHolder w) {
        if (webView != null) {
            // Runs the value of the event as JavaScript in the page and logs the result string.
            webView.evaluateJavascript(w.value, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    IKLog.info("js call result:" + s);
                }
            });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (chromeClient != null) {
            chromeClient.mMediaFileChooser.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the default handling does not run a second
            // time after onBackPressed.
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a return after a pause, this calls the page's sendInkeJsInfo with the
        // pageWillAppearNeedRefresh action. The first resume skips it because paused is still
        // false.
        if (this.paused) {
            webView.loadUrl("javascript:sendInkeJsInfo('{\"action\":\"pageWillAppearNeedRefresh\"}')");
        }
        this.paused = false;
    }

    /**
     * Does nothing until both the views and the WebView exist. With onlyShowBack, only the back
     * button shows. Otherwise the configured title is used, or the page title if there is none.
     * When both are empty, the title text is left unchanged. The right button is hidden in both
     * cases.
     */
    public final void updateTitleBar() {
        if (titleView == null) {
            return;
        }
        if (webView == null) {
            return;
        }
        if (params.onlyShowBack) {
            backButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            return;
        }
        String text = this.params.title;
        if (TextUtils.isEmpty(text)) {
            text = webView.getTitle();
        }
        if (!TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
        rightButton.setVisibility(View.GONE);
    }

    /**
     * A static forwarder used by both override callbacks of the client.
     */
    public static boolean shouldInterceptUrl(InKeH5Activity activity, WebView view, String url) {
        return activity.handleExternalScheme(view, url);
    }

    /**
     * config security
     */
    public void configureSecuritySettings(WebSettings webSettings) {

        // The setters are called directly on versions that have them and then again by reflection.
        // Any failure, such as a missing method, is caught and printed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            Class<?> clazz = webSettings.getClass();
            Method method = clazz.getMethod("setMixedContentMode", int.class);
            if (method != null) {
                method.invoke(webSettings, WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (method != null) {
                method.invoke(webSettings, false);
            }
            method = clazz.getMethod("setAllowFileAccessFromFileURLs", boolean.class);
            if (method != null) {
                method.invoke(webSettings, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the two app schemes are handled. They open through ACTION_VIEW with
     * FLAG_ACTIVITY_NEW_TASK, because the WebView context may not be an activity. If no app can
     * handle the link, startActivity throws, the exception is caught, and false is returned, so
     * the caller loads the URL in the WebView instead.
     */
    public final boolean handleExternalScheme(WebView web, String url) {
        try {
            if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri u = Uri.parse(url);
                intent.setData(u);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                web.getContext().startActivity(intent);
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

}
