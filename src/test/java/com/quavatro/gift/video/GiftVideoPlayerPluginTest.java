/*
 * Robolectric tests drive the gift video player over its method channel through the Dart helper.
 * Init returns a player id, and play takes that id plus a url or a local path. The tests then wait
 * for the calls the plugin sends back to Dart. The first test serves a small body from a local
 * MockWebServer and checks that a second play of the same url is answered from the file saved
 * under 3DGift, with no second request. The second test checks that an unplayable file still ends
 * its play, and that after stop a new play sends nothing.
 */
package com.quavatro.gift.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class GiftVideoPlayerPluginTest {
    private static final String CHANNEL = "gift.video.player";
    /**
     * Sixteen-byte body the server returns; the test checks only that it is saved to disk and that
     * play reports its frames.
     */
    private static final byte[] MP4 = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0};

    @Test
    public void playUrlDownloadsThenPlaysAndPlaysAgainFromCache() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the server pick a free loopback port, so the url is built from server.url
        // rather than fixed.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody(new Buffer().write(MP4)));
        Map<String, Object> args = init();
        args.put("url", server.url("/video/heart.mp4").toString());

        assertEquals("success ", Dart.call(CHANNEL, "play", args).toString());
        List<MethodCall> sent = await(2);
        assertEquals("onFirstFrame", sent.get(0).method);
        assertEquals("onPlayEndFrame", sent.get(1).method);
        // The codec delivers the id back as a Long, so it is narrowed to compare with the Integer
        // that init stored.
        assertEquals(args.get("id"), ((Long) sent.get(1).argument("id")).intValue());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "3DGift/heart.mp4").isFile());

        Dart.call(CHANNEL, "play", args);
        // sentToDart keeps every call of the test, so the second play's end frame is the fourth
        // message, at index 3.
        assertEquals("onPlayEndFrame", await(4).get(3).method);
        // One request for two plays shows the second play read the cached file.
        assertEquals(1, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void unplayableFileEndsThePlayAndStopDropsThePlayer() throws Exception {
        File bad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        Map<String, Object> args = init();
        args.put("path", bad.getPath());

        Dart.call(CHANNEL, "play", args);
        assertEquals("onPlayEndFrame", await(1).get(0).method);
        assertEquals("success ", Dart.call(CHANNEL, "stop", args).toString());
        Dart.call(CHANNEL, "play", args);
        // Only the first play's onPlayEndFrame is recorded, so the play after stop sent nothing to
        // Dart.
        assertEquals(1, Dart.engine().getDartExecutor().sentToDart(CHANNEL).size());
    }

    private static Map<String, Object> init() {
        Dart.start();
        Map<String, Object> args = new HashMap<>();
        // Init answers with a map whose id arrives as a Long; it is stored as an int for later
        // play and stop calls.
        args.put("id", ((Long) ((Map<?, ?>) Dart.call(CHANNEL, "init", null).value).get("id")).intValue());
        return args;
    }

    private static List<MethodCall> await(int count) {
        // Polls for up to 10000 ms until at least count calls have reached Dart, then returns the
        // whole accumulated list.
        assertTrue(Dart.await(() -> Dart.engine().getDartExecutor().sentToDart(CHANNEL).size() >= count, 10000));
        return Dart.engine().getDartExecutor().sentToDart(CHANNEL);
    }
}
