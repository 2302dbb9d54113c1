/*
 * Drives the spine channel's start method as Dart would, against the running app. Each test writes
 * a bundle folder holding a config.json under the files dir, passes its absolute path as absPath,
 * and checks the reply and the activity's content view. The first test also checks that a path
 * that does not exist is refused. The second adds a sender_avatar url whose load fails, checks
 * that start still succeeds, and checks that a later MainActivity receives the container view.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.cyvozo.gift.spine.ui.SpineViewContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class SpineFlutterPluginTest {

    @Test
    public void startRepliesWhenTheAnimationCompletesAndMissingAssetIsAnError() throws Exception {
        // start has to run first, because activity builds MainActivity on the app it started; the
        // test then inspects that activity's content view.
        Dart.start();
        ViewGroup content = Dart.activity().findViewById(android.R.id.content);
        File bundle = new File(content.getContext().getFilesDir(), "love_bundle");
        bundle.mkdirs();
        // The frame's w is zero and h is not a number, and start is still expected to reply with
        // the bundle path.
        Files.write(new File(bundle, "config.json").toPath(),
                "{\"param\":[{\"texHead\":[{\"id\":\"h_2\",\"boneName\":\"b\",\"frame\":{\"w\":\"0\",\"h\":\"x\"}}]}]}".getBytes());
        Map<String, Object> args = new HashMap<>();
        args.put("absPath", bundle.getAbsolutePath());

        // reply.await idles the main looper until the asynchronous reply arrives, for at most 10
        // s.
        Dart.Reply reply = Dart.call("inke.channel.spine", "start", args);
        assertTrue(reply.await(10000));
        assertEquals(bundle.getAbsolutePath(), reply.value);
        // The newest child of the content view is expected to be the spine container that start
        // added.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof SpineViewContainer);

        // A path under the bundle that was never created; the error is expected right after the
        // call's single idle, with no await.
        args.put("absPath", new File(bundle, "gone").getAbsolutePath());
        assertEquals("error asset file does not exist ", Dart.call("inke.channel.spine", "start", args).toString());
    }

    @Test
    public void aFailedAvatarLoadAnswersTheStartAndANewActivityGetsTheView() throws Exception {
        Dart.start();
        // Called only so that an activity is attached; its view is not used.
        Dart.activity();
        File bundle = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rose_bundle");
        bundle.mkdirs();
        // An empty param list, so the config lists no heads.
        Files.write(new File(bundle, "config.json").toPath(), "{\"param\":[]}".getBytes());
        Map<String, Object> args = new HashMap<>();
        args.put("absPath", bundle.getAbsolutePath());
        // A local file url is no http connection, so its loader fails.
        args.put("sender_avatar", new File(bundle, "config.json").toURI().toString());
        Dart.Reply reply = Dart.call("inke.channel.spine", "start", args);
        assertTrue(reply.await(10000));
        assertEquals("success ", reply.toString());

        // A second MainActivity; the next start is expected to put its container into this newer
        // activity's content.
        ViewGroup content = Dart.activity().findViewById(android.R.id.content);
        args.remove("sender_avatar");
        assertTrue(Dart.call("inke.channel.spine", "start", args).await(10000));
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof SpineViewContainer);
        // pause is expected to be unhandled on this channel.
        assertTrue(Dart.call("inke.channel.spine", "pause", null).notImplemented);
    }
}
