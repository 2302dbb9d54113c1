/*
 * Robolectric tests follow a push notification tap from each vendor's entry point until the link
 * reaches Dart. The entry points are the Huawei and Oppo trampoline activities, the JPush receiver
 * and the Xiaomi receiver. nextStarted drains the application's started activities after idling.
 * linksDartGets replays a started intent as Android would: it resolves it to LauncherActivity,
 * lets that start MainActivity, and reads the links Dart gets on the push_event channel. Further
 * cases cover warm starts while the app is running and payloads that are empty or not JSON.
 */
package com.talrivan.cupid.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.platform.jpush.JPushMessageReceiver2;
import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import cn.jpush.android.api.NotificationMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class PushEntryPointsTest {

    /**
     * Idles first so starts posted to the main looper have happened; returns null once no started
     * activity is left.
     */
    private static Intent nextStarted() {
        Dart.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Follows an opened intent as Android would: LauncherActivity, then MainActivity; what Dart gets on push_event. */
    private static List<Object> linksDartGets(Intent opened) {
        // Resolving through the package manager catches manifest aliases, whose targetActivity
        // names the real class.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(opened, 0).activityInfo;
        String name = target.targetActivity != null ? target.targetActivity : target.name;
        assertEquals(LauncherActivity.class.getName(), name);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, opened).setup().get();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Listening after MainActivity is set up returns whatever links it queued for Dart, as a
        // list.
        return Dart.listen("com.talrivan.cupid/push_event", null).events;
    }

    private static Intent data(String data) {
        return new Intent().putExtra("data", data);
    }

    @Test
    public void huaweiTapOpensTheAppWithItsLink() {
        Dart.start();
        HuaWeiPushDispatcher dispatcher = Robolectric.buildActivity(HuaWeiPushDispatcher.class,
                data("{\"link\":\"cupid://hw\"}")).setup().get();
        assertTrue(dispatcher.isFinishing());
        assertEquals(Collections.singletonList("cupid://hw"), linksDartGets(nextStarted()));
    }

    @Test
    public void oppoJPushAndXiaomiTapsOpenTheAppWithTheirLinks() {
        Dart.start();
        Robolectric.buildActivity(OppoPushDispatcher0.class, data("{\"link\":\"cupid://oppo\"}")).setup();
        assertEquals(Collections.singletonList("cupid://oppo"), linksDartGets(nextStarted()));

        NotificationMessage notification = new NotificationMessage();
        notification.notificationExtras = "{\"link\":\"cupid://jpush\"}";
        new JPushMessageReceiver2().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), notification);
        assertEquals(Collections.singletonList("cupid://jpush"), linksDartGets(nextStarted()));
        // JPush's own opening of the app (ACTION_MAIN) runs only for a tap without extras.
        for (Intent more; (more = nextStarted()) != null; ) {
            assertNull(more.getAction());
        }

        MiPushMessage mi = new MiPushMessage();
        // trackerData is itself a JSON string whose data field is the link. payloadInfo.infoData
        // is kept and later returned by getPushTrackerData.
        mi.setContent("{\"trackerData\":\"{\\\"data\\\":\\\"cupid://mi\\\"}\",\"payloadInfo\":{\"infoData\":\"trk-1\"}}");
        new LxXMPushMessageReceiver().onNotificationMessageClicked(RuntimeEnvironment.getApplication(), mi);
        assertEquals(Collections.singletonList("cupid://mi"), linksDartGets(nextStarted()));
        assertEquals("trk-1", Dart.call("com.talrivan.cupid/push", "getPushTrackerData", null).value);
    }

    @Test
    public void tapsOnTheRunningAppOpenItOnce() {
        // Each test's application adds its listener to the process-wide facade: keep this one's alone.
        PushFacade.getInstance().getPushListeners().clear();
        Dart.start();
        // The app runs: the dispatcher is not its task's root.
        ActivityController<OppoPushDispatcher0> oppo = Robolectric.buildActivity(OppoPushDispatcher0.class,
                data("{\"link\":\"cupid://oppo/warm\"}"));
        // Set before setup so that onCreate already sees the dispatcher as not being its task's
        // root.
        shadowOf(oppo.get()).setIsTaskRoot(false);
        oppo.setup();
        assertEquals(Collections.singletonList("cupid://oppo/warm"), linksDartGets(nextStarted()));
        // Exactly one activity was started for the warm Oppo tap.
        assertNull(nextStarted());

        ActivityController<HuaWeiPushDispatcher> huawei = Robolectric.buildActivity(HuaWeiPushDispatcher.class,
                data("{\"link\":\"cupid://hw/warm\"}"));
        shadowOf(huawei.get()).setIsTaskRoot(false);
        huawei.setup();
        // A warm Huawei tap goes straight to MainActivity and starts nothing else.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void emptyOrMalformedPayloadsOpenNoLink() {
        Dart.start();
        Application app = RuntimeEnvironment.getApplication();
        // Not JSON: the trampoline closes and opens nothing.
        assertTrue(Robolectric.buildActivity(HuaWeiPushDispatcher.class, data("oops")).setup().get().isFinishing());
        assertNull(nextStarted());

        // No extras: JPush's own handling opens the app, with no link.
        new JPushMessageReceiver2().onNotifyMessageOpened(app, new NotificationMessage());
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertFalse(opened.hasExtra("link"));
        // With no link extra, the app opened through ACTION_MAIN sends Dart no link.
        assertTrue(linksDartGets(opened).isEmpty());
    }
}
