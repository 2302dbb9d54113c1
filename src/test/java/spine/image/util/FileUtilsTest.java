/*
 * Checks FileUtils.unzip on archives built in memory. A zip inside the archive is expected to be
 * unpacked into a folder with the same name minus .zip and then removed, and the source archive is
 * deleted once unzip succeeds. An entry whose name climbs out of the target with ../ makes unzip
 * return false, writes nothing outside the target, and leaves the source in place.
 */
package spine.image.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipsNestedArchivesAndRefusesEntriesOutsideTheTarget() throws Exception {
        File src = tmp.newFile("gift.zip");
        File dest = new File(tmp.getRoot(), "out");
        Files.write(src.toPath(), zip("a_bundle/config.json", "{}".getBytes(), "a_bundle/inner.zip", zip("x.txt", "x".getBytes())));
        assertTrue(FileUtils.unzip(src.getPath(), dest.getPath()));
        assertArrayEquals("x".getBytes(), Files.readAllBytes(new File(dest, "a_bundle/inner/x.txt").toPath()));
        assertTrue(new File(dest, "a_bundle/config.json").isFile());
        assertFalse(new File(dest, "a_bundle/inner.zip").exists());
        assertFalse(src.exists());

        File evil = tmp.newFile("evil.zip");
        Files.write(evil.toPath(), zip("../escaped.txt", "x".getBytes()));
        assertFalse(FileUtils.unzip(evil.getPath(), dest.getPath()));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        assertTrue(evil.exists());
    }

    /**
     * entries alternate a name and its bytes: zip("a", b1, "b", b2) gives two entries. An odd
     * count throws ArrayIndexOutOfBoundsException on the missing bytes.
     */
    private static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
