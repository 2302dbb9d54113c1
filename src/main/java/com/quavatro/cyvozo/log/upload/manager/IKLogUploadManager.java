/*
 * Collects log file and directory paths and, on request, zips them into the cache directory and
 * uploads the zip in a two-step exchange: a form POST to the token address returns a token and an
 * upload address, then a multipart POST there returns the stored url. Uploads, status queries and
 * confirmations all run in order on one worker thread, and onStart, onSuccess and onFailure arrive
 * on that thread. Uploads start from upload, from a positive status query, or from an
 * accelerometer shake once registerShake has been called after init.
 */
package com.quavatro.cyvozo.log.upload.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;
import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressRequestBody;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the added log files as one zip: a token request to the token address gives the upload
 * address, the zip goes there and its reply names the stored file's url. A fetch task found at the
 * status address, or a shake of the phone, starts an upload; the url is confirmed to the result
 * address.
 */
public class IKLogUploadManager {

    private static final String TAG = "IKLogUpload";
    private static final IKLogUploadManager INSTANCE = new IKLogUploadManager();
    private static final MediaType ZIP = MediaType.parse("application/zip");
    /**
     * Shake threshold as a multiple of gravity; a phone at rest reads about 1.
     */
    private static final float SHAKE_GRAVITY = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 3000;

    /**
     * A set, so adding the same path twice zips it once; paths cannot be removed.
     */
    private final Set<String> paths = new CopyOnWriteArraySet<>();
    /**
     * One thread, so a shake during an upload queues a second upload rather than running two at
     * once.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();
    private volatile LogUploadConfig config;
    private volatile LogUploadListener shakeListener;
    private SensorEventListener shakeDetector;

    public static IKLogUploadManager getInstance() {
        return INSTANCE;
    }

    public void init(LogUploadConfig config) {
        this.config = config;
    }

    public void addPath(String path) {
        paths.add(path);
    }

    public void upload(LogUploadListener listener) {
        worker.execute(() -> doUpload(listener));
    }

    /** Asks the status address whether the server wants the logs; if so, uploads them. */
    public void queryFetchTask() {
        worker.execute(() -> {
            LogUploadConfig c = config;
            if (c == null || TextUtils.isEmpty(c.getStatusQueryUrl())) {
                return;
            }
            try {
                // Only a reply with fetch true starts an upload; it runs inline in this worker
                // task rather than being queued.
                if (post(c.getStatusQueryUrl(), form(c).build()).optBoolean("fetch")) {
                    LogUploadListener listener = shakeListener;
                    // With a shake listener registered, that listener gets the result and nothing
                    // is confirmed; otherwise a silent listener confirms the url on success.
                    doUpload(listener != null ? listener : new LogUploadListener() {
                        public void onStart() {
                        }

                        public void onFailure(int code, String msg) {
                        }

                        public void onSuccess(String url) {
                            confirmFetchResult(url);
                        }

                        public void onProgress(long max, long progress) {
                        }
                    });
                }
            } catch (Exception e) {
                IKLog.e(TAG, "queryFetchTask failed", e);
            }
        });
    }

    /** Tells the result address which uploaded file answers the fetch task. */
    public void confirmFetchResult(String effectUrl) {
        // Queued behind the current task, so a confirmation from a fetch upload runs after that
        // upload's task ends.
        worker.execute(() -> {
            LogUploadConfig c = config;
            if (c == null || TextUtils.isEmpty(c.getResultUpdateUrl())) {
                return;
            }
            try {
                post(c.getResultUpdateUrl(), form(c).add("url", effectUrl).build());
            } catch (Exception e) {
                IKLog.e(TAG, "confirmFetchResult failed", e);
            }
        });
    }

    public synchronized void registerShake(LogUploadListener listener) {
        shakeListener = listener;
        LogUploadConfig c = config;
        // A second call only swaps the listener, and the same happens before init, when no
        // detector is made at all.
        if (shakeDetector != null || c == null) {
            return;
        }
        SensorManager sm = (SensorManager) c.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return;
        }
        shakeDetector = new SensorEventListener() {
            private long lastShake;

            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0], y = event.values[1], z = event.values[2];
                // Acceleration magnitude in g; e.g. x=0, y=0, z=30 gives 30 / 9.81 ≈ 3.06, above
                // 2.5, so it counts as a shake.
                double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
                long now = SystemClock.elapsedRealtime();
                LogUploadListener l = shakeListener;
                // lastShake starts at 0, so the first strong shake triggers, and later ones need
                // more than 3 s since the last trigger.
                if (force > SHAKE_GRAVITY && now - lastShake > SHAKE_INTERVAL_MS && l != null) {
                    lastShake = now;
                    // upload queues the work on the worker, keeping the sensor callback short.
                    upload(l);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sm.registerListener(shakeDetector, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public synchronized void unRegisterShake() {
        shakeListener = null;
        LogUploadConfig c = config;
        if (shakeDetector != null && c != null) {
            ((SensorManager) c.getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeDetector);
        }
        // Cleared even without config, so a later registerShake can register a new detector.
        shakeDetector = null;
    }

    private void doUpload(LogUploadListener listener) {
        LogUploadConfig c = config;
        if (c == null) {
            // Fails before onStart when init has not run.
            listener.onFailure(-1, "IKLogUploadManager is not initialised");
            return;
        }
        listener.onStart();
        // The timestamp keeps each zip name distinct per millisecond; the finally block deletes
        // the zip on every path, including when nothing was zipped.
        File zip = new File(c.getContext().getCacheDir(), "log_upload_" + System.currentTimeMillis() + ".zip");
        try {
            if (!zipLogs(zip)) {
                listener.onFailure(-1, "no log file to upload");
                return;
            }
            JSONObject token = post(c.getTokenUrl(), form(c).build());
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("token", token.optString("token"))
                    .addFormDataPart("biz_name", c.getBizName())
                    .addFormDataPart("uid", c.getUid())
                    .addFormDataPart("file", zip.getName(), new ProgressRequestBody(0, ZIP, zip, new ProgressListener() {
                        public void onStart() {
                        }

                        public void onProgress(int id, long bytesWritten, long contentLength) {
                            // Arguments are swapped to match LogUploadListener's (max, progress)
                            // order.
                            listener.onProgress(contentLength, bytesWritten);
                        }

                        public void onFinished() {
                        }

                        public void onFailure(int errorCode, String msg) {
                        }
                    }))
                    .build();
            // A reply without upload_url or url throws JSONException, which reaches onFailure with
            // code -1 like every other error here.
            listener.onSuccess(post(token.getString("upload_url"), body).getString("url"));
        } catch (Exception e) {
            IKLog.e(TAG, "upload failed", e);
            listener.onFailure(-1, String.valueOf(e.getMessage()));
        } finally {
            zip.delete();
        }
    }

    private static FormBody.Builder form(LogUploadConfig c) {
        return new FormBody.Builder().add("biz_name", c.getBizName()).add("uid", c.getUid());
    }

    private JSONObject post(String url, RequestBody body) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            // Any non-2xx status becomes an IOException naming the code and url, so callers see
            // one failure path.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return new JSONObject(response.body().string());
        }
    }

    /** Zips every added file and directory that exists, under its full path; false when there is none. */
    private boolean zipLogs(File zip) throws IOException {
        boolean any = false;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String path : paths) {
                File file = new File(path);
                // Entry names are absolute paths without the leading slash, e.g.
                // /sdcard/logs/a.log becomes sdcard/logs/a.log; |= does not short-circuit, so
                // every path is added even after one succeeds.
                any |= addToZip(out, file, file.getAbsolutePath().substring(1));
            }
        }
        return any;
    }

    private static boolean addToZip(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            boolean any = false;
            File[] children = file.listFiles();
            // A directory that cannot be listed counts as empty; a directory with no files adds no
            // entry.
            for (File child : children == null ? new File[0] : children) {
                any |= addToZip(out, child, name + "/" + child.getName());
            }
            return any;
        }
        // Paths that do not exist, or are neither file nor directory, add nothing.
        if (!file.isFile()) {
            return false;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            // Copies in 8 KB chunks so large logs are not held in memory.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
        return true;
    }
}
