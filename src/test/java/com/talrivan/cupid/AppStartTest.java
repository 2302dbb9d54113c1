/*
 * Robolectric tests cover the launch path from LauncherActivity to MainActivity. After Dart.start,
 * the launcher forwards its intent straight to MainActivity and shows no dialog. Without it, a
 * consent dialog appears; agreeing stores privacy consent, caches an engine and starts
 * MainActivity. The dialog's second link opens InKeH5Activity. Each refusal changes the dialog,
 * and the third ends the process. MainActivity must run on the engine cached by EngineManager and
 * leave it cached after destroy. Its permission handler and new-intent handling are also checked.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.talrivan.cupid.webview.InKeH5Activity;
import com.talrivan.sweetlove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.List;
import java.util.Map;

import app.engine.EngineManager;
import app.startup.PrivacyPrefs;
import app.startup.TraceEvents;
import io.flutter.embedding.engine.FlutterEngine;
import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void consentStoredGoesStraightToMainWithTheIntent() {
        Dart.start();
        // Both the intent's data and its cupidDeepLink extra are set, so the test can check that
        // each reaches MainActivity.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("cupid://open/room?id=7"));
        launch.putExtra("cupidDeepLink", "cupid://room/7");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(launch.getData(), next.getData());
        assertEquals("cupid://room/7", next.getStringExtra("cupidDeepLink"));
        assertTrue(launcher.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void consentDialogAgreeStartsTheAppAndMain() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((TextView) dialog.findViewById(R.id.tv_title)).getText());

        dialog.findViewById(R.id.btn_confirm).performClick();
        // Lets work queued by the confirm click run before consent and the cached engine are
        // checked.
        Dart.idle();
        assertTrue(PrivacyPrefs.isPrivacyAccepted());
        assertNotNull(EngineManager.getInstance().getCachedEngine());
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksOpenTheWebPage() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.txt_content_header);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The header text carries exactly two clickable spans; the second is the one expected to
        // open the web page.
        assertEquals(2, links.length);
        links[1].onClick(content);
        Intent web = shadowOf(launcher).getNextStartedActivity();
        assertEquals(InKeH5Activity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void refusalsReshowTheDialogThenTheThirdExits() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView cancel = dialog.findViewById(R.id.btn_cancle);
        View repeat = dialog.findViewById(R.id.text_repeat);

        // First refusal: the dialog stays up, the cancel button gets its first alternate label and
        // the repeat text appears.
        cancel.performClick();
        assertTrue(dialog.isShowing());
        assertEquals("再想想", cancel.getText().toString());
        assertEquals(View.VISIBLE, repeat.getVisibility());

        // Second refusal: the button switches to its exit label and the repeat text is hidden
        // again.
        cancel.performClick();
        assertEquals("不同意并退出", cancel.getText().toString());
        assertEquals(View.GONE, repeat.getVisibility());

        // The replacement SecurityManager turns System.exit into a SecurityException that carries
        // the status. Its empty checkPermission lets every other check, including restoring the
        // previous manager, pass.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            cancel.performClick();
            // Reached only if the third click returned without calling System.exit.
            throw new AssertionError("the third refusal did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Refusing three times never stores consent.
        assertFalse(PrivacyPrefs.isPrivacyAccepted());
    }

    @Test
    public void mainRunsOnTheCachedEngine() {
        Dart.start();
        FlutterEngine engine = EngineManager.getInstance().getCachedEngine();
        // The cached engine has not started Dart until MainActivity attaches to it.
        assertFalse(engine.getDartExecutor().isExecutingDart());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        assertTrue(main.getFlutterEngine() == engine);
        assertTrue(engine.getDartExecutor().isExecutingDart());
        // Attaching registers the trace plugin's channel on that engine.
        assertTrue(engine.getDartExecutor().channelsWithHandlers().contains("com.talrivan.cupid/trace_plugin"));
        List<Map<String, Object>> events = TraceEvents.snapshotEvents();
        assertEquals("MainActivity:onCreate", events.get(events.size() - 1).get("label"));

        Intent newIntent = new Intent().putExtra("route", "/other");
        controller.newIntent(newIntent);
        // After a new intent arrives, its route extra reads /index instead of the /other it was
        // sent with.
        assertEquals("/index", newIntent.getStringExtra("route"));

        // The shadow grants CAMERA while the results passed in say denied. The handler rewrites
        // entry 0 to granted from the real state, leaves location denied and shows one toast.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int[] results = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, results);
        assertEquals(PackageManager.PERMISSION_GRANTED, results[0]);
        assertEquals(PackageManager.PERMISSION_DENIED, results[1]);
        assertEquals(1, ShadowToast.shownToastCount());
        controller.destroy();
        // Destroying MainActivity leaves the same engine cached for the next start.
        assertTrue(EngineManager.getInstance().getCachedEngine() == engine);
    }
}
