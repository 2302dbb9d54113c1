/*
 * Exercises the spine.texture channel. create gives an id, and play downloads a zip from a
 * MockWebServer, unpacks it under files/spine/<md5 of the url>, and reports animationDidComplete
 * with the path of the bundle folder; after release, play fails. Other tests cover a truncated
 * archive that fails and is fetched again, create needing an activity, and
 * BitmapUtils.decodeScaled on two streams whose reads interleave across threads. awaitCompletion
 * moves the main looper clock while it polls for the n-th call sent to Dart.
 */
package spine.texture.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Pair;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import spine.image.util.BitmapUtils;
import spine.image.util.Md5Utils;
import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class SpineTexturePluginTest {
    private static final String CHANNEL = "spine.texture";

    @Test
    public void playsUrlBundleThenFromCacheAndUrlWithoutBundleCompletesWithEmptyPath() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String config = "{\"param\":[{\"texHead\":[{\"id\":\"head_1\",\"boneName\":\"b\",\"spineName\":\"s\",\"frame\":{\"w\":\"40\",\"h\":\"40\"}}]}]}";
        // The first queued response holds a gift_bundle folder with config.json and a skel file.
        server.enqueue(new MockResponse().setBody(zip("gift_bundle/config.json", config, "gift_bundle/gift.skel", "x")));
        // MockWebServer answers in queue order, not by path; the repeat play is served from cache,
        // so this response goes to the empty.zip request.
        server.enqueue(new MockResponse().setBody(zip("readme.txt", "no bundle")));
        Dart.start();
        Dart.activity();
        // The id comes back as a Long, while play is given it as an int.
        Object id = ((Map<?, ?>) Dart.call(CHANNEL, "create", null).value).get("id");
        String url = server.url("/gifts/rose.zip").toString();
        // The folder is named after the url's md5, so each url has its own download folder.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "spine/" + Md5Utils.md5(url));

        // play replies at once; the completion arrives later as a separate call to Dart.
        assertEquals("success ", Dart.call(CHANNEL, "play", Map.of("id", ((Long) id).intValue(), "url", url)).toString());
        MethodCall done = awaitCompletion(1);
        assertEquals(new File(dir, "gift_bundle").getAbsolutePath(), done.argument("path"));
        assertEquals(id, done.argument("id"));
        // The downloaded zip is expected to be deleted after unpacking.
        assertFalse(new File(dir, "rose.zip").exists());

        Dart.call(CHANNEL, "play", Map.of("id", ((Long) id).intValue(), "url", url));
        assertEquals(new File(dir, "gift_bundle").getAbsolutePath(), awaitCompletion(2).argument("path"));
        // Still one request: the second play is served from the folder already unpacked.
        assertEquals(1, server.getRequestCount());

        Dart.call(CHANNEL, "play", Map.of("id", ((Long) id).intValue(), "url", server.url("/gifts/empty.zip").toString()));
        // A zip without a bundle folder completes with an empty path.
        assertEquals("", awaitCompletion(3).argument("path"));

        assertEquals("success ", Dart.call(CHANNEL, "release", Map.of("id", ((Long) id).intValue())).toString());
        // After release the id is no longer known, so play answers with an error.
        assertEquals("error handlePlay not found", Dart.call(CHANNEL, "play", Map.of("id", ((Long) id).intValue(), "url", url)).toString());
        server.shutdown();
    }

    @Test
    public void aBadArchiveCompletesEmptyAndIsDownloadedAgain() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String config = "{\"param\":[]}";
        StringBuilder skel = new StringBuilder();
        Random random = new Random(1);
        // 4000 seeded random letters barely compress, so the archive stays large, and cutting it
        // in half also removes the central directory at its end.
        for (int i = 0; i < 4000; i++) {
            skel.append((char) ('a' + random.nextInt(26)));
        }
        Buffer whole = zip("gift_bundle/config.json", config, "gift_bundle/gift.skel", skel.toString());
        // clone keeps whole readable: readByteArray consumes the buffer it reads, and whole is
        // queued for the second download.
        byte[] cut = Arrays.copyOf(whole.clone().readByteArray(), (int) whole.size() / 2);
        server.enqueue(new MockResponse().setBody(new Buffer().write(cut)));
        server.enqueue(new MockResponse().setBody(whole));
        Dart.start();
        Dart.activity();
        int id = ((Long) ((Map<?, ?>) Dart.call(CHANNEL, "create", null).value).get("id")).intValue();
        String url = server.url("/gifts/cut.zip").toString();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "spine/" + Md5Utils.md5(url));

        Dart.call(CHANNEL, "play", Map.of("id", id, "url", url));
        assertEquals("", awaitCompletion(1).argument("path"));
        Dart.call(CHANNEL, "play", Map.of("id", id, "url", url));
        assertEquals(new File(dir, "gift_bundle").getAbsolutePath(), awaitCompletion(2).argument("path"));
        // The failed unpack left nothing cached, so the second play downloads again and the server
        // counts two requests.
        assertEquals(2, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void createNeedsAnActivityAndTakesTheOneOfTheLastReattach() {
        Dart.start();
        // No activity has been built in this test, so create is refused.
        assertEquals("error handleCreate no activity", Dart.call(CHANNEL, "create", null).toString());
        Dart.engine().getPlugins().remove(SpineTexturePlugin.class);
        // A plugin of the same simple name from another package is swapped in; it also refuses
        // create without an activity.
        Dart.engine().getPlugins().add(new com.cyvozo.gift.spine.api.SpineTexturePlugin());
        assertEquals("error handleCreate no activity", Dart.call(CHANNEL, "create", null).toString());

        // A rotation, as the engine reports it to the plugin.
        Dart.engine().getPlugins().remove(com.cyvozo.gift.spine.api.SpineTexturePlugin.class);
        // The other plugin was removed before a fresh instance of this package's plugin is added
        // and driven directly.
        SpineTexturePlugin plugin = new SpineTexturePlugin();
        Dart.engine().getPlugins().add(plugin);
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToActivity(new ActivityPluginBinding(first, null));
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(second, null));
        // After the reattach, create is expected to build its texture on the second activity, not
        // the first.
        assertTrue(Dart.call(CHANNEL, "create", null).success);
        // valueAt(0) is the only texture in this instance, made by the create just above.
        assertSame(second, plugin.spineTextures.valueAt(0).context);
    }

    @Test
    public void avatarsReadAtTheSameTimeKeepTheirOwnBytes() throws Exception {
        // small's first read counts down smallRead and then waits for largeRead, while large's
        // first read waits for smallRead. So small reads, then large reads, then small returns.
        // Once the latches reach zero, later reads no longer wait.
        CountDownLatch smallRead = new CountDownLatch(1);
        CountDownLatch largeRead = new CountDownLatch(1);
        // The small avatar's first read returns only after the large one's read, as two
        // downloads on two threads may run.
        InputStream small = stream(png(10), new CountDownLatch(0), smallRead, largeRead);
        InputStream large = stream(png(20), smallRead, largeRead, new CountDownLatch(0));
        // supplyAsync runs on the common pool, so the two decodes run on two threads.
        CompletableFuture<Bitmap> smallBitmap = CompletableFuture.supplyAsync(
                () -> BitmapUtils.decodeScaled(small, true, new Pair<>(120, 120)));
        Bitmap largeBitmap = BitmapUtils.decodeScaled(large, true, new Pair<>(120, 120));
        // Widths of 10 and 20 show that each decode kept its own stream's bytes.
        assertEquals(10, smallBitmap.get(10, TimeUnit.SECONDS).getWidth());
        assertEquals(20, largeBitmap.getWidth());
    }

    /**
     * Encodes a blank size×size ARGB bitmap as PNG bytes.
     */
    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Only read(byte[], int, int) is gated: it waits for before, reads, counts down read, then
     * waits for after. Each wait ends after 10 s even if its latch is still open.
     */
    private static InputStream stream(byte[] data, CountDownLatch before, CountDownLatch read, CountDownLatch after) {
        return new ByteArrayInputStream(data) {
            @Override
            public int read(byte[] b, int off, int len) {
                try {
                    before.await(10, TimeUnit.SECONDS);
                    int n = super.read(b, off, len);
                    read.countDown();
                    after.await(10, TimeUnit.SECONDS);
                    return n;
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * Polls for up to 10 s, moving the main looper clock 100 ms each round, until count calls have
     * gone to Dart on the channel; the count-th must be animationDidComplete. The counts add up
     * over the whole test, so callers pass 1, 2, 3 in order.
     */
    private static MethodCall awaitCompletion(int count) {
        // The clock moves too: a url without a bundle completes 2 s after its unzip.
        assertTrue(Dart.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Dart.engine().getDartExecutor().sentToDart(CHANNEL).size() >= count;
        }, 10000));
        List<MethodCall> sent = Dart.engine().getDartExecutor().sentToDart(CHANNEL);
        assertEquals("animationDidComplete", sent.get(count - 1).method);
        return sent.get(count - 1);
    }

    /**
     * Builds an in-memory zip from name/text pairs, with each text written as UTF-8.
     */
    private static Buffer zip(String... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return new Buffer().write(out.toByteArray());
    }
}
