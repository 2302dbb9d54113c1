/*
 * File helpers for reading text, extracting zip archives and deleting trees. unzip walks each
 * entry of an archive and rejects any entry whose canonical path leaves the destination. It writes
 * files with one output stream open at a time, extracts nested .zip files by calling itself, and
 * deletes the source archive once all entries are done. deleteAll removes a tree depth first.
 */
package spine.image.util;

import com.quavatro.cyvozo.base.utils.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Any Throwable, including a missing file, yields an empty string instead of an error.
     */
    @Deprecated
    public static String readFileToString(String path) {
        try {
            return Files.toString(new File(path));
        } catch (Throwable e) {
            return "";
        }

    }

    /**
     * 解压缩zip文件.
     *
     * @param src  zip文件路径
     * @param dest 目标文件路径
     * @return 是否解压成功
     * @throws IOException 关闭流失败时抛出
     */
    public static boolean unzip(String src, String dest) throws IOException {

        boolean result = false;

        FileInputStream fi = null;
        ZipInputStream zi = null;
        ZipEntry ze;
        FileOutputStream out = null;
        try {
            fi = new FileInputStream(src);
            zi = new ZipInputStream(fi);
            byte[] b = new byte[2048];
            int length;
            // Canonical form resolves ".." and links, so the prefix check below compares real
            // paths.
            final String destCanonical = new File(dest).getCanonicalPath();
            while ((ze = zi.getNextEntry()) != null) {
                final String str = dest + "//" + ze.getName();
                final File file = new File(str);
                // 防止条目名称跳出目标目录
                final String fileCanonical = file.getCanonicalPath();
                // An entry like "../x" resolves outside dest and is rejected; the separator suffix
                // stops a sibling such as dest + "2" from passing the prefix test.
                if (!fileCanonical.equals(destCanonical)
                        && !fileCanonical.startsWith(destCanonical + File.separator)) {
                    // This exception is caught below like any other in the loop, so unzip returns
                    // false; only failures while closing streams reach the caller.
                    throw new IOException("Illegal zip entry: " + ze.getName());
                }
                final File parentFile = new File(file.getParentFile().getPath());
                if (ze.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    zi.closeEntry();
                } else {
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    if (null != out) {
                        out.close();
                        out = null;
                    }
                    out = new FileOutputStream(file);
                    final String absolutePath = file.getAbsolutePath();
                    while ((length = zi.read(b)) != -1) {
                        out.write(b, 0, length);
                    }
                    zi.closeEntry();

                    // An inner archive "a/b.zip" is expanded into "a/b", and a successful nested
                    // call deletes the inner file; the outer loop continues whatever the nested
                    // call returns.
                    if (absolutePath.endsWith(".zip")) {
                        final String newPath = absolutePath.substring(0, absolutePath.lastIndexOf(".zip"));
                        unzip(absolutePath, newPath);
                    }
                }
            }
            new File(src).delete();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                out.close();
            }
            if (zi != null)
                zi.close();
            if (fi != null)
                fi.close();
        }
        return result;
    }

    /** Deletes the file, or the directory with everything in it. */
    public static void deleteAll(File file) {
        // listFiles returns null for a plain file, which ends the recursion; children are deleted
        // first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
