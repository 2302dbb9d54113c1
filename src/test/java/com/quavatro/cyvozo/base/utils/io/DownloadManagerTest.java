/*
 * Checks that DownloadManager.download reports a 404 as "failure HTTP 404" and leaves no target
 * file, and that a later success reports the absolute target path, writes the body and leaves only
 * a.mp4 in the folder. Callbacks go into calls in order and are read right after each download
 * returns.
 */
package com.quavatro.cyvozo.base.utils.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void targetAppearsOnlyWhenTheDownloadSucceeds() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
        server.enqueue(new MockResponse().setBody("video"));
        // The target sits in its own fresh folder so the listing below shows any extra file left
        // there.
        File target = new File(tmp.newFolder("3DGift"), "a.mp4");
        List<String> calls = new ArrayList<>();
        DownloadManager.DownloadFileCallBack callBack = new DownloadManager.DownloadFileCallBack() {
            public void onFailure(String error) {
                calls.add("failure " + error);
            }

            public void onSuccess(String filePath) {
                calls.add(filePath);
            }
        };
        String url = server.url("/a.mp4").toString();

        DownloadManager.download(url, target, callBack);
        assertEquals("failure HTTP 404", calls.get(0));
        assertFalse(target.exists());

        DownloadManager.download(url, target, callBack);
        assertEquals(target.getAbsolutePath(), calls.get(1));
        assertArrayEquals("video".getBytes(), java.nio.file.Files.readAllBytes(target.toPath()));
        // Only a.mp4 remains, so no temporary or partial file is left beside the target after
        // success.
        assertArrayEquals(new String[]{"a.mp4"}, target.getParentFile().list());
        server.shutdown();
    }
}
