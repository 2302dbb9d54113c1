/*
 * Uploads one local file as a multipart form POST to the URL given at init and reports start,
 * progress and result to the listener by posting each call onto the main looper. The method reads
 * the config, hashes the file with MD5, builds the form, wraps it so byte progress is reported,
 * and enqueues it on the shared OkHttp client; the reply JSON decides success or the error code.
 */
package com.quavatro.cyvozo.file.upload.manager;

import android.os.Handler;
import android.os.Looper;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.quavatro.cyvozo.network.http.ProgressListener;
import com.quavatro.cyvozo.network.upload.ProgressHelper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a file with its resource type and options to the configured URL. The listener is
 * called on the main thread.
 */
public class IKUploadManager {

    /**
     * Local error codes are negative; a nonzero dm_error from the server is passed on as it is.
     */
    public static final int ERROR_NOT_INIT = -1;
    public static final int ERROR_FILE = -2;
    public static final int ERROR_NETWORK = -3;
    public static final int ERROR_RESPONSE = -4;
    private static final IKUploadManager INSTANCE = new IKUploadManager();
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile UploadConfig config;

    public static IKUploadManager getInstance() {
        return INSTANCE;
    }

    public void init(UploadConfig config) {
        this.config = config;
    }

    public void uploadResourceWithTypeAndOpt(String type, String filePath, String opt, final UploadListener listener) {
        // Read once so a concurrent init cannot change the config partway through this upload.
        UploadConfig current = config;
        if (current == null) {
            post(() -> listener.onFailure(ERROR_NOT_INIT, "upload is not initialized"));
            return;
        }
        final File file = filePath == null ? null : new File(filePath);
        final String md5;
        try {
            // Also checks that the path names an existing regular file; a null path or a directory
            // ends here with ERROR_FILE.
            md5 = md5(file);
        } catch (IOException e) {
            post(() -> listener.onFailure(ERROR_FILE, "cannot read " + filePath));
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", String.valueOf(type))
                .addFormDataPart("md5", md5)
                .addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file));
        // The opt part is sent only when given; a null type is sent as the text "null".
        if (opt != null) {
            body.addFormDataPart("opt", opt);
        }
        RequestBody progressBody = ProgressHelper.addProgressRequestListener(body.build(), new ProgressListener() {
            @Override
            public void onFailure(Call call, Throwable e) {
            }

            @Override
            public void update(long bytesRead, long contentLength, float progress, long speed) {
                post(() -> listener.onProgress(bytesRead, contentLength));
            }
        });
        // Posted before the call is enqueued, so on the main thread onStart runs before any
        // progress or result.
        post(listener::onStart);
        Request request = new Request.Builder().url(current.uploadUrl).post(progressBody).build();
        OkHttpClientManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> listener.onFailure(ERROR_NETWORK, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully before the response is closed; isSuccessful and code
                // still work after close.
                String text = response.body() == null ? "" : response.body().string();
                response.close();
                try {
                    JSONObject root = new JSONObject(text);
                    // Without dm_error the code is 0 on a 2xx reply and the HTTP status otherwise;
                    // e.g. HTTP 500 with body {} fails with code 500 and "upload failed".
                    int code = root.optInt("dm_error", response.isSuccessful() ? 0 : response.code());
                    String url = root.optString("url");
                    // A 2xx reply with dm_error 0 but no url fails with ERROR_RESPONSE.
                    if (response.isSuccessful() && code == 0 && !url.isEmpty()) {
                        post(() -> listener.onSuccess(url, md5));
                    } else {
                        post(() -> listener.onFailure(code != 0 ? code : ERROR_RESPONSE, root.optString("error_msg", "upload failed")));
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object, including an empty one, reports only the
                    // HTTP status.
                    post(() -> listener.onFailure(ERROR_RESPONSE, "HTTP " + response.code()));
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static String md5(File file) throws IOException {
        if (file == null || !file.isFile()) {
            throw new IOException("no file");
        }
        return Files.asByteSource(file).hash(Hashing.md5()).toString();
    }
}
