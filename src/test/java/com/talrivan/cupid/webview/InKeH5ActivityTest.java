package com.talrivan.cupid.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talrivan.sweetlove.R;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.webview.model.WebPageConfig;

@RunWith(RobolectricTestRunner.class)
public class InKeH5ActivityTest {

    /**
     * start only records an intent on the application, so the test pulls that intent and builds
     * the activity from it.
     */
    private static ActivityController<InKeH5Activity> page(String url, boolean titleBar, boolean onlyShowBack) {
        WebPageConfig config = new WebPageConfig();
        config.url = url;
        config.needShowNativeTitleBar = titleBar;
        config.onlyShowBack = onlyShowBack;
        Application app = RuntimeEnvironment.getApplication();
        InKeH5Activity.start(app, config);
        return Robolectric.buildActivity(InKeH5Activity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void emptyUrlFinishes() {
        assertTrue(page("", true, false).get().isFinishing());
    }

    @Test
    public void titleBarPaySchemesAndRefreshOnResume() {
        InKeH5Activity shown = page("https://page.test/b", true, true).get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.title_bar).getVisibility());
        // onlyShowBack keeps the back button visible and hides the title text.
        assertEquals(View.VISIBLE, shown.backButton.getVisibility());
        assertEquals(View.GONE, shown.titleView.getVisibility());

        ActivityController<InKeH5Activity> controller = page("https://page.test/c", false, false);
        InKeH5Activity plain = controller.get();
        assertEquals(View.GONE, plain.findViewById(R.id.title_bar).getVisibility());

        // weixin:// and alipays:// go out to other apps; other links stay in the page.
        WebView web = plain.webView;
        // Returning true means the client handled the link; here it started an ACTION_VIEW intent
        // carrying the same url.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new Request("weixin://wap/pay?x=1")));
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("weixin://wap/pay?x=1", out.getDataString());

        // Pausing then resuming makes the page call sendInkeJsInfo with the
        // pageWillAppearNeedRefresh action.
        controller.pause().resume();
        assertEquals("javascript:sendInkeJsInfo('{\"action\":\"pageWillAppearNeedRefresh\"}')",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageRefusesMixedContentAndLoadsALinkOnce() {
        WebView web = page("https://page.test/e", false, false).get().webView;
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The client loads an ordinary link itself, so it tells the WebView not to load it again.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new Request("https://page.test/next")));
        assertEquals("https://page.test/next", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void chooserHandsThePickedFileBackAndADenialCancels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        InKeH5Activity activity = page("https://page.test/d", false, false).get();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        chrome.onShowFileChooser(activity.webView, picked::set, new Params());

        // The requestCode of this chooser must be passed back in onActivityResult so the result
        // reaches the pending callback.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File file = File.createTempFile("pick", ".jpg");
        activity.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Uri.fromFile(file), picked.get()[0]);

        // A download with a newer device's id has no path: the chooser is cancelled.
        picked.set(new Uri[0]);
        chrome.onShowFileChooser(activity.webView, picked::set, new Params());
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
                new Intent().setData(document("com.android.providers.downloads.documents", "msf:42")));
        assertNull(picked.get());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        picked.set(new Uri[0]);
        // With CAMERA now denied, the test answers permission request code 1 with a denied storage
        // permission; the pending callback then gets null.
        chrome.onShowFileChooser(activity.webView, picked::set, new Params());
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(picked.get());
    }

    /** A document of a documents provider installed under the given authority. */
    private static Uri document(String authority, String id) {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = authority;
        info.name = authority + ".Provider";
        // Registering the provider with a PROVIDER_INTERFACE filter makes the platform treat the
        // built uri as a document uri.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildDocumentUri(authority, id);
    }

    /**
     * Minimal main-frame GET request with a user gesture, no redirect and no headers, enough for
     * shouldOverrideUrlLoading.
     */
    private static final class Request implements WebResourceRequest {
        private final Uri url;
        Request(String url) { this.url = Uri.parse(url); }
        public Uri getUrl() { return url; }
        public boolean isForMainFrame() { return true; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return true; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    }

    /**
     * Single-file image chooser params; createIntent returns null because the page builds its own
     * chooser intent.
     */
    private static final class Params extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    }
}
