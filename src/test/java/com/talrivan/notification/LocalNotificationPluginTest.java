package com.talrivan.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrivan.sweetlove.R;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalNotificationPluginTest {

    @Test
    public void sendPostsNotificationThatOpensMainWithDeepLinkAndCancelRemovesIt() {
        Application app = RuntimeEnvironment.getApplication();
        FlutterEngine engine = new FlutterEngine(app, null, false, false);
        engine.getPlugins().add(new LocalNotificationPlugin());
        DartExecutor dart = engine.getDartExecutor();
        Map<String, Object> args = new HashMap<>();
        args.put("title", "Hello");
        args.put("desc", "A new message");
        args.put("uid", "abc");
        args.put("deeplink", "cupid://chat?id=7");
        Object[] reply = new Object[1];
        dart.invokeFromDart(LocalNotificationPlugin.NAME, "sendNotificationWithMain", args, new MethodChannel.Result() {
            public void success(Object result) { reply[0] = "ok"; }
            public void error(String code, String msg, Object details) { reply[0] = code + msg; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        assertEquals("ok", reply[0]);

        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification n = nm.getNotification(LocalNotificationPlugin.NOTIFICATION_ID);
        assertEquals("LxDefaultChannelId", n.getChannelId());
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Hello", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("A new message", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.talrivan.cupid.MainActivity", tap.getComponent().getClassName());
        assertEquals("cupid://chat?id=7", tap.getStringExtra("cupidDeepLink"));

        dart.invokeFromDart(LocalNotificationPlugin.NAME, "cancelNotification", null, null);
        assertNull(nm.getNotification(LocalNotificationPlugin.NOTIFICATION_ID));
    }
}
