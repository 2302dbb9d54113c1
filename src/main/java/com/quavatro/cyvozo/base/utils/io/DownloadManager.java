package com.quavatro.cyvozo.base.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a url to a file on the calling thread. The body goes to a temp file outside the
 * target's directory and is moved onto the target only when complete, so the target exists only
 * after a successful download.
 */
public final class DownloadManager {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private DownloadManager() {
    }

    public static void download(String url, File target, DownloadFileCallBack callBack) {
        File temp = null;
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                callBack.onFailure("HTTP " + response.code());
                return;
            }
            temp = File.createTempFile("download", ".tmp");
            try (InputStream in = response.body().byteStream()) {
                java.nio.file.Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            java.nio.file.Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | IllegalArgumentException e) {
            if (temp != null) {
                temp.delete();
            }
            callBack.onFailure(String.valueOf(e.getMessage()));
            return;
        }
        callBack.onSuccess(target.getAbsolutePath());
    }

    public interface DownloadFileCallBack {
        void onFailure(String error);

        void onSuccess(String filePath);
    }
}
