/*
 * Robolectric tests cover two notification channels, LocalNotificationPlugin and
 * NotificationPlugin. They read the posted notifications back through the shadow
 * NotificationManager. The local plugin posts under its fixed NOTIFICATION_ID with a custom view,
 * and its tap opens MainActivity, which sends the deep link to Dart. The other plugin posts under
 * the numeric uid, its tap opens LauncherActivity, and a non-numeric uid makes it fail. Both
 * channels keep each notification's own deep link, answer cancel calls with success and reply
 * notImplemented to unknown methods.
 */
package com.talrivan.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.talrivan.sweetlove.R;

import io.flutter.plugins.NotificationPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationPluginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's NotificationManager, used to look up posted notifications by id.
     */
    private final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void sendPostsNotificationWhoseTapHandsTheDeepLinkToDart() {
        Dart.start();
        // A non-numeric uid is accepted here because this plugin posts under its fixed
        // NOTIFICATION_ID.
        assertEquals("success null", send(LocalNotificationPlugin.NAME, "sendNotificationWithMain", "abc"));
        Notification n = nm.getNotification(LocalNotificationPlugin.NOTIFICATION_ID);
        assertEquals("LxDefaultChannelId", n.getChannelId());
        // Inflating the RemoteViews is the only way to read the title and text the notification
        // shows.
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Hello", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("A new message", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Dart.Events links = Dart.listen("com.talrivan.cupid/push_event", null);
        // Waits up to 2000 ms for one link event that MainActivity forwards from the tapped
        // intent.
        assertTrue(links.await(1, 2000));
        assertEquals("cupid://chat?id=7", links.events.get(0));

        Dart.call(LocalNotificationPlugin.NAME, "cancelNotification", null);
        assertNull(nm.getNotification(LocalNotificationPlugin.NOTIFICATION_ID));
    }

    @Test
    public void notificationChannelPostsUnderTheUidAndRefusesANonNumericOne() {
        Dart.start();
        assertEquals("success null", send(NotificationPlugin.NAME, "sendNotificationWithLauncher", "42"));
        Intent tap = shadowOf(nm.getNotification(42).contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("cupid://chat?id=7", tap.getStringExtra("cupidDeepLink"));

        // The uid is parsed as a number, so abc fails, and the parse message is returned as error
        // -1.
        assertEquals("error -1 For input string: \"abc\"", send(NotificationPlugin.NAME, "sendNotificationWithMain", "abc"));
        Dart.call(NotificationPlugin.NAME, "cancelAllNotification", null);
        assertEquals(0, nm.size());
    }

    @Test
    public void anOlderNotificationOpensItsOwnDeepLinkAndEveryCallIsAnswered() {
        Dart.start();
        for (String channel : new String[]{LocalNotificationPlugin.NAME, NotificationPlugin.NAME}) {
            // Two notifications with uids 41 and 42 on the same channel; the older one's tap must
            // keep its own link.
            Dart.call(channel, "sendNotificationWithMain", Map.of("uid", "41", "deeplink", "cupid://chat?id=41"));
            Dart.call(channel, "sendNotificationWithMain", Map.of("uid", "42", "deeplink", "cupid://chat?id=42"));
            Intent older = shadowOf(nm.getNotification(41).contentIntent).getSavedIntent();
            assertEquals("cupid://chat?id=41", older.getStringExtra("cupidDeepLink"));
            assertEquals("success null", Dart.call(channel, "cancelNotification", null).toString());
            assertEquals("success null", Dart.call(channel, "cancelAllNotification", null).toString());
            assertEquals(0, nm.size());
            // Any method a channel does not handle is answered notImplemented rather than left
            // unanswered.
            assertEquals("notImplemented", Dart.call(channel, "vibrate", null).toString());
        }
    }

    private static String send(String channel, String method, String uid) {
        return Dart.call(channel, method, Map.of("title", "Hello", "desc", "A new message", "uid", uid,
                "deeplink", "cupid://chat?id=7")).toString();
    }
}
