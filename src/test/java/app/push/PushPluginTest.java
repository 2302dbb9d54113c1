package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.talrivan.cupid.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {
    private static final String PUSH = "com.talrivan.cupid/push";

    @Test
    public void linksReachDartOnTheStreamAndByPull() {
        Dart.start();
        Intent launch = new Intent().putExtra("isInkePush", true).putExtra("link", "cupid://cold");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();

        // Dart listens after the start: the launch intent's link is sent then.
        Dart.Events events = Dart.listen(PUSH + "_event", null);
        // A new intent while the app runs goes straight to the stream.
        main.newIntent(new Intent().putExtra("cupidDeepLink", "cupid://warm"));
        Dart.idle();
        assertEquals(Arrays.asList("cupid://cold", "cupid://warm"), events.events);
        // Dart cancels while a link waits for the main thread: it is not sent.
        main.newIntent(new Intent().putExtra("cupidDeepLink", "cupid://late"));
        Dart.engine().getDartExecutor().cancelFromDart(PUSH + "_event", null);
        Dart.idle();
        assertEquals(2, events.events.size());
        assertEquals("notImplemented", Dart.call(PUSH, "getPushLink", null).toString());

        // A link kept with no intent to carry it waits for getPushLinkData, and is given once.
        PushLinkExtractor.getInstance().savePendingLink("cupid://pull");
        assertEquals("cupid://pull", Dart.call(PUSH, "getPushLinkData", null).value);
        assertNull(Dart.call(PUSH, "getPushLinkData", null).value);
    }
}
