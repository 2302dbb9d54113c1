/*
 * Hands a download's outcome back to its SpineManager: success and failure both lead to
 * unzipResource with the same zip file and target directory, so the caller's callback is reached
 * in either case.
 */
package app.spine.player;

import com.quavatro.cyvozo.base.utils.io.DownloadManager;

import java.io.File;

import rx.functions.Action1;

/**
 * Unzips the downloaded archive whether or not the download succeeded.
 */
public class DownloadCallback implements DownloadManager.DownloadFileCallBack {
    public final SpineManager owner;
    public final File zipFile;
    public final File targetDir;
    public final Action1 callback;

    public DownloadCallback(SpineManager owner, File zipFile, File targetDir, Action1 callback) {
        this.owner = owner;
        this.zipFile = zipFile;
        this.targetDir = targetDir;
        this.callback = callback;
    }

    @Override
    public void onFailure(String error) {
        SpineManager.unzipAndNotify(owner, zipFile, targetDir, callback);
    }

    @Override
    public void onSuccess(String filePath) {
        SpineManager.unzipAndNotify(owner, zipFile, targetDir, callback);
    }
}
