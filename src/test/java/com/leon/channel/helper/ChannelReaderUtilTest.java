package com.leon.channel.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class ChannelReaderUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void getChannelReadsSigningBlockThenCommentElseFallsBack() throws Exception {
        Dart.start();
        File v2 = apk("vivo_store", "some comment");
        assertEquals("success vivo_store", channelOf("flutter_vas_dolly", v2));
        assertEquals("success vivo_store", channelOf("com.talrivan.cupid/hume", v2));
        File v1 = apk(null, "huawei" + "\u0006\u0000" + "ltlovezh");
        assertEquals("success huawei", channelOf("flutter_vas_dolly", v1));
        File none = apk(null, "ltlovezh");
        assertEquals("success TG000017151", channelOf("flutter_vas_dolly", none));
        assertEquals("success null", channelOf("com.talrivan.cupid/hume", none));
    }

    private static String channelOf(String channel, File apk) {
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        return Dart.call(channel, "getChannel", null).toString();
    }

    /** A ZIP with one entry and a comment; with a channel, an APK signing block holding it sits
     * before the central directory. */
    private File apk(String channel, String comment) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            zip.setComment(comment);
        }
        byte[] bytes = out.toByteArray();
        if (channel != null) {
            byte[] value = channel.getBytes(StandardCharsets.UTF_8);
            ByteBuffer block = ByteBuffer.allocate(8 + 8 + 4 + value.length + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
            long size = block.capacity() - 8;
            block.putLong(size).putLong(4 + value.length).putInt(0x881155ff).put(value).putLong(size)
                    .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = bytes.length - 22 - comment.getBytes(StandardCharsets.UTF_8).length;
            int cd = in.getInt(eocd + 16);
            in.putInt(eocd + 16, cd + block.capacity());
            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            signed.write(bytes, 0, cd);
            signed.write(block.array());
            signed.write(bytes, cd, bytes.length - cd);
            bytes = signed.toByteArray();
        }
        File file = tmp.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }
}
