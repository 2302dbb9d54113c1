/*
 * Runnable that copies the file at sourcePath to targetPath through ApkFileIo.writeSignedCopy,
 * then hands the listener the target file on success, or null when an IOException is raised.
 */
package app.core;

import app.apk.ApkFileIo;
import app.device.util.Printer;

import com.fm.openinstall.listener.GetUpdateApkListener;

import java.io.File;
import java.io.IOException;

public class FileCopyTask implements Runnable {

    public final String sourcePath;
    public final String targetPath;
    public final GetUpdateApkListener listener;

    public FileCopyTask(CoreHandler coreHandler, String sourcePath, String targetPath, GetUpdateApkListener listener) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            File sourceFile = new File(sourcePath);
            File targetFile = new File(targetPath);

            ApkFileIo.writeSignedCopy(null, sourceFile, targetFile);
            // Reached only when the copy returned without throwing.
            listener.onGetFinish(targetFile);
        } catch (IOException e) {
            if (Printer.enabled)
                e.printStackTrace();
            // An IOException still produces a callback, with null instead of a file; the stack
            // trace prints only when Printer.enabled is set.
            listener.onGetFinish(null);
        }
    }
}
