/*
 * Sets up analytics upload once per process. init picks the upload URL and creates the cached
 * thread pool. It then registers a supplier that reads the uid when each event is made, and wraps
 * the shared OkHttp builder with DnsOptimizeAdapter, passing a supplier of the time-config URL.
 * Last, it gives Tracker.init an uploader that gzips a batch on the executor and posts it
 * asynchronously. Every member is static and shared, and calls after the first successful init
 * return at once.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.zip.GZipUtils;
import com.quavatro.cyvozo.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.quality.HttpEventListener;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.inke.base.track.JsonStream;
import com.quavatro.inke.base.track.Tracker;
import com.talrivan.cupid.CupidConfig;

import bolts.Task;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import io.flutter.plugins.analytics.AnalyticsTracker;
import app.startup.AppInfo;
import app.flutter.network.FlutterHttpClient;
import app.flutter.network.UrlBuilder;

public class TrackerInitializer {
    /**
     * Set in the static block from the "tracker.upload.url" system property or its default; init
     * swaps in the test URL when CupidConfig reports a test environment.
     */
    public static String uploadUrl;

    /**
     * Read once at class load, so changing the system property afterwards has no effect.
     */
    public static String configUrl = System.getProperty("tracker.config.url", "https://config.service.example/time/getconfig");

    public static final MediaType octetStreamMediaType = MediaType.parse("application/octet-stream; charset=utf-8");

    public static OkHttpClient httpClient;

    /**
     * Becomes true only at the end of init, so if setup throws, the next call runs it again.
     */
    public static boolean initialized = false;

    /**
     * Null until init runs; the gzip step of every upload runs on this pool.
     */
    public static Executor executor;

    static {
        uploadUrl = System.getProperty("tracker.upload.url", "https://collect.service.example/log/upload");
    }

    public static String buildTimeConfigUrl(Context context) {
        // A fixed value sent as the session parameter; it is not read from any state.
        long session = 160000;
        String appVersion = AppInfo.getInstance().getAppVersion(context);
        String uid = AppInfo.getInstance().getUid(context);
        return String.format(configUrl + "?session=%d&cv=%s&uid=%s", session, appVersion, uid);
    }

    public static void init() {
        if (initialized) {
            return;
        }

        // Checked before the client is built, so every upload made after this init goes to the
        // test host.
        if (CupidConfig.isTestEnv()) {
            uploadUrl = "http://test-collect.service.example/log/upload";
        }

        executor = Executors.newCachedThreadPool();
        // The signed-in user's uid, read when each event is made.
        Trackers.getInstance().setTrackerConfig(() -> AppInfo.getInstance().getUid(GlobalContext.getAppContext()));

        Application application = GlobalContext.getApplication();
        // The shared Flutter client builder gets the HTTP event listener before it is wrapped, so
        // upload traffic is reported through the same listener factory.
        OkHttpClient.Builder builder = FlutterHttpClient.HTTP_CLIENT.get();
        builder.eventListenerFactory(HttpEventListener.FACTORY);

        // The URL is given as a lambda, so the uid and version are read each time the adapter
        // asks, not frozen now.
        httpClient = DnsOptimizeAdapter.build(application, builder, () -> buildTimeConfigUrl(GlobalContext.getAppContext()));

        // Buffered entries are turned into JSON and gzipped in the task given to Task.call with
        // executor. 15 000 ms is passed as Tracker.init's last argument.
        Tracker.init((bufferList, onFinish, onError) -> Task.call(() -> GZipUtils.gzip(JsonStream
                        .toStreamJson(bufferList).getBytes()), executor, null)
                .onSuccess(taskResult -> {
                    // The gzipped JSON bytes produced on the executor.
                    byte[] buffer = taskResult.getResult();

                    Request.Builder request = new Request.Builder();
                    // Query parameters from AnalyticsTracker.getParams are appended to uploadUrl
                    // each time, so a changed uploadUrl or changed params apply to the next batch.
                    String completeUrl = UrlBuilder.buildUrlAlias(uploadUrl, AnalyticsTracker.getParams(), "");

                    request.url(completeUrl);
                    request.post(RequestBody.create(octetStreamMediaType, buffer));

                    Headers.Builder headersBuilder = new Headers.Builder();
                    // headers() replaces the whole header set, so the request carries no custom
                    // headers.
                    request.headers(headersBuilder.build());

                    Request req = request.build();
                    // enqueue runs the call on OkHttp's dispatcher; this continuation returns
                    // before the upload finishes.
                    httpClient.newCall(req).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failure is only logged with the request line; the batch is not
                            // retried here.
                            IKLog.e("TrackerComponent", call.request().toString(), e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // The body is closed unread so the connection is released back to the
                            // pool.
                            response.close();
                        }
                    });
                    // The continuation has no result of its own.
                    return null;
                })
                , null, TimeUnit.SECONDS.toMillis(15));

        // Set only after Tracker.init, so a failure in any earlier step leaves init callable
        // again.
        initialized = true;
    }
}
