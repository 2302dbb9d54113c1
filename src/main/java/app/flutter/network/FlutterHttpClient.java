/*
 * Builds and dispatches HTTP requests for calls coming from Flutter. Each async method posts a
 * task to one shared HandlerThread. That task assembles an OkHttp Request, records any per-request
 * timeouts keyed by the request URL, and enqueues the call on getHttpClient's client, so the
 * caller's Callback runs on OkHttp threads. DynamicTimeoutInterceptor later looks that URL up in
 * the shared timeoutOverrides map, then applies and removes the entry, so recording must happen
 * before enqueue. handleError maps IOExceptions to numbered error replies on a
 * MethodChannel.Result and counts connection failures across all requests.
 */
package app.flutter.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.quavatro.cyvozo.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.quavatro.cyvozo.network.http.ProgressListener;
import com.tencent.mars.xlog.Xlog;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * flutter 侧网络请求：在独立的 HandlerThread 上异步发起请求
 */

public class FlutterHttpClient {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream; charset=utf-8");

    /**
     * Raised by handleError only for codes -1, -2 and -3; once it exceeds 3, handleError disables
     * DNS optimization.
     */
    public static int connectFailCount = 0; //连接服务器||打开网络失败的次数
    /**
     * Read only inside HTTP_CLIENT's supplier, so changing it after the first HTTP_CLIENT.get()
     * does not change that builder's proxy choice.
     */
    public static boolean useSystemProxy = false;

    /**
     * Memoized and synchronized, so every get() returns the one Builder created on first use, and
     * a caller that mutates it changes it for all later users. get() runs lazily after class
     * initialization, which is why getLoggingInterceptor already returns the field declared
     * further down.
     */
    public static final Supplier<OkHttpClient.Builder> HTTP_CLIENT = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<OkHttpClient.Builder>() {
        @Override
        public OkHttpClient.Builder get() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.dispatcher(new Dispatcher(ThreadPools.IO_THREAD_POOL.get()));
            builder.connectTimeout(OkHttpClientManager.TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
            builder.readTimeout(OkHttpClientManager.READ_TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
            builder.writeTimeout(OkHttpClientManager.WRITE_TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
            builder.addInterceptor(new DynamicTimeoutInterceptor());
            builder.addInterceptor(getLoggingInterceptor());
            // When useSystemProxy is false at creation time, a selector that always returns
            // NO_PROXY makes every connection direct. connectFailed stays empty because there is
            // no other proxy to fall back to.
            if (!isUseSystemProxy()) {
                // 不走系统代理，直连
                builder.proxySelector(new ProxySelector() {
                    @Override
                    public List<Proxy> select(URI uri) {
                        return Collections.singletonList(Proxy.NO_PROXY);
                    }

                    @Override
                    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {

                    }
                });
            }
            return builder;
        }
    }));

    /**
     * All async methods except downloadAsync send through this client from OkHttpClientManager,
     * not one built from HTTP_CLIENT. Timeouts recorded by applyTimeouts take effect only if this
     * client's chain includes a DynamicTimeoutInterceptor.
     */
    public static OkHttpClient getHttpClient() {
        return getOkHttpClient();
    }

    public static final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String msg) {
            IKLog.i("okhttp:%s", msg);
        }
    });

    static {
        // Level NONE keeps the interceptor in the chain but logs nothing, so raising the level
        // here is what turns request logging on.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
    }

    /**
     * Keys are full request URL strings, query included. Entries are written by recordTimeouts and
     * removed by DynamicTimeoutInterceptor on other threads, hence the concurrent map. Two pending
     * requests to the same URL share one slot, so the later recordTimeouts replaces the earlier
     * entry.
     */
    public static final Map<String, RequestTimeout> timeoutOverrides = new ConcurrentHashMap<>();

    /**
     * One started HandlerThread backs this handler, so request-building tasks from every async
     * method run one at a time, in posting order, off the caller's thread.
     */
    public static final Handler workerHandler;

    static {
        HandlerThread thread = new HandlerThread("FlutterHttp");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
    }

    public static MediaType getJsonMediaType() {
        return FlutterHttpClient.JSON_MEDIA_TYPE;
    }

    public static MediaType getOctetStreamType() {
        return FlutterHttpClient.OCTET_STREAM_TYPE;
    }

    /**
     * paramMap is read on the worker thread rather than copied first, so the caller must not
     * change it after calling. Timeouts of 0 leave the client's defaults.
     */
    public static void getAsync(final String url, final Map<String,?> headers, final Map<String,?> paramMap, final Callback callback,
                                                      final int connectTimeout, final int readTimeout, final int writeTimeout) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                String urlStr = UrlBuilder.buildUrl(url, paramMap, "");
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(urlStr);
                requestBuilder.headers(toHeaders(headers));
                requestBuilder.get();
                Request request = requestBuilder.build();
                // Must run before enqueue, because the interceptor looks the override up when the
                // call executes, using the same string as request.url().
                applyTimeouts(request, connectTimeout, readTimeout, writeTimeout);
                getHttpClient().newCall(request).enqueue(callback);
            }
        });
    }

    /**
     * A null map yields empty headers. Each value is converted with String.valueOf, so a null
     * value is sent as the text null and the number 5 as 5. Headers.Builder.add throws on names or
     * values it rejects.
     */
    public static Headers buildHeaders(Map paramMap) {
        Headers.Builder builder = new Headers.Builder();
        if (paramMap == null) {
            return builder.build();
        }
        for (String key : (Set<String>) paramMap.keySet()) {
            builder.add(key, String.valueOf(paramMap.get(key)));
        }
        return builder.build();
    }

    public static void applyTimeouts(Request request, int connectTimeout, int readTimeout, int writeTimeout) {
        recordTimeouts(request, connectTimeout, readTimeout, writeTimeout);
    }

    public static void postAsync(final String url, final Object bodyMap, final Map<String,?> paramMap, final Map<String,?> headers, final Callback callback,
                                                      final int connectTimeout, final int readTimeout, final int writeTimeout) {
        // This map is copied on the caller's thread before posting, so the worker sees a snapshot
        // and a null map stays null. ConcurrentHashMap rejects null keys and values, so a map
        // holding a null throws NullPointerException here.
        final ConcurrentHashMap paramConcurrentMap = toConcurrentMap(paramMap);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestBody body;
                // A byte[] body is sent raw as octet-stream. Any other body is cast to Map and
                // sent as JSON, so a body of another type throws ClassCastException on the worker
                // thread before enqueue, and callback is not called.
                if (bodyMap instanceof byte[]) {
                    body = RequestBody.create(getOctetStreamType(), (byte[])bodyMap);
                } else {
                    body = RequestBody.create(getJsonMediaType(), toJsonString((Map) bodyMap));
                }
                Request.Builder builder = new Request.Builder();
                builder.url(UrlBuilder.buildUrlAlias(url, paramConcurrentMap, ""));
                builder.post(body);
                builder.headers(toHeaders(headers));
                Request request = builder.build();
                applyTimeouts(request, connectTimeout, readTimeout, writeTimeout);
                getHttpClient().newCall(request).enqueue(callback);
            }
        });
    }

    public static void putAsync(final String url, final Map<String,?> bodyMap, final Map<String,?> paramMap, final Map<String,?> headers, final Callback callback,
                                                     final int connectTimeout, final int readTimeout, final int writeTimeout) {
        final ConcurrentHashMap paramConcurrentMap = toConcurrentMap(paramMap);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder = new Request.Builder();
                builder.url(UrlBuilder.buildUrlAlias(url, paramConcurrentMap, ""));
                builder.put(RequestBody.create(getJsonMediaType(), toJsonString(bodyMap)));
                builder.headers(toHeaders(headers));
                Request request = builder.build();
                applyTimeouts(request, connectTimeout, readTimeout, writeTimeout);
                getHttpClient().newCall(request).enqueue(callback);
            }
        });
    }

    public static ConcurrentHashMap<String, ?> toConcurrentMap(Map<String, ?> params) {
        if (params != null) {
            return new ConcurrentHashMap<>(params);
        }
        return null;
    }

    public static String toJsonString(Map map) {
        return toJson(map);
    }

    public static Headers toHeaders(Map paramMap) {
        return buildHeaders(paramMap);
    }

    public static String toJson(Map<String, ?> map) {
        return Jsons.toJson(map);
    }

    public static OkHttpClient getOkHttpClient() {
        return OkHttpClientManager.getClient();
    }

    public static HttpLoggingInterceptor getLoggingInterceptor() {
        return FlutterHttpClient.loggingInterceptor;
    }

    public static Map getTimeoutOverrides() {
        return FlutterHttpClient.timeoutOverrides;
    }

    public static void setLogEnabled(boolean isOpen) {
        // Sets showLog on the logger config, then copies that same flag into Xlog's console output
        // so the two stay in step.
        IKLog.getLoggerConfig().showLog = isOpen;
        Xlog.setConsoleLogOpen(IKLog.getLoggerConfig().showLog);
    }

    public static boolean isUseSystemProxy() {
        return FlutterHttpClient.useSystemProxy;
    }

    public static void setUseSystemProxy(boolean useSystemProxy) {
        FlutterHttpClient.useSystemProxy = useSystemProxy;
    }

    /**
     * Sends nothing. It returns a new client derived with newBuilder, which shares the original's
     * connection pool and dispatcher, and appends two interceptors after the existing ones. The
     * first wraps each response body in ProgressResponseBody reporting to listener. The second
     * applies any recorded timeout to the rest of the chain.
     */
    public static OkHttpClient executeWithProgress(OkHttpClient okHttpClient, final ProgressListener listener) {
        OkHttpClient.Builder okHttpClientBuilder = okHttpClient.newBuilder();
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response originalResponse = chain.proceed(request);
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), listener))
                        .build();
            }
        }).addInterceptor(new DynamicTimeoutInterceptor());
        return okHttpClientBuilder.build();
    }

    /**
     * Checks run in order and the first match wins. A ConnectException is -1 even if its message
     * contains failed to connect to. A SocketTimeoutException with that text becomes -2 rather
     * than -3. Any other IOException is -4 and is not counted in connectFailCount.
     */
    public static void handleError(IOException e, MethodChannel.Result result) {
        if (e instanceof ConnectException) {
            result.error("-1", "连接失败，请检查手机是否已联网", null);
            connectFailCount++;
        } else if (null != e.getMessage() && e.getMessage().contains("failed to connect to")) {
            result.error("-2", "无法连接服务器，请稍候重试或联系客服", null);
            connectFailCount++;
        } else if (e instanceof SocketTimeoutException) {
            result.error("-3", "连接超时，请保障网络畅通再重试", null);
            connectFailCount++;
        } else if (e instanceof IOException) {
            result.error("-4", "请求超时, 请保障网络畅通再重试", null);
        } else {
            result.error("-5", "网络连接错误，请联系客服", null);
        }
        // The test is strictly greater than 3. After three counted failures the count is 3 and
        // nothing changes; the fourth makes it 4 and turns DNS optimization off, and every later
        // call turns it off again.
        if (connectFailCount > 3) {
            //超过3次连接失败
            DnsOptimizeAdapter.setEnable(false); //关闭dns优化服务
        }
    }

    /**
     * The file is read when OkHttp writes the body, so a missing file surfaces later as an
     * IOException in callback.onFailure, not here.
     */
    public static void uploadAsync(final String url, final String filePath, final Map<String,?> paramMap, final Map<String,?> headers, final Callback callback,
                                                        final int connectTimeout, final int readTimeout, final int writeTimeout) {
        final ConcurrentHashMap paramConcurrentMap = toConcurrentMap(paramMap);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                RequestBody body = RequestBody.create(getOctetStreamType(), file);
                Request.Builder builder = new Request.Builder();
                builder.url(UrlBuilder.buildUrlAlias(url, paramConcurrentMap, ""));
                builder.post(body);
                builder.headers(toHeaders(headers));
                Request request = builder.build();
                applyTimeouts(request, connectTimeout, readTimeout, writeTimeout);
                getHttpClient().newCall(request).enqueue(callback);
            }
        });
    }

    /**
     * Replies through result instead of a Callback: handleError for transport failures, an
     * onFailure error for a non-2xx status or a file error, and success with url once the body is
     * fully written. Each download builds a fresh client from executeWithProgress, which includes
     * DynamicTimeoutInterceptor, so recorded timeouts apply on this path.
     */
    public static void downloadAsync(final String url, final String filePath, final MethodChannel.Result result,
                                                          final int connectTimeout, final int readTimeout, final int writeTimeout) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                OkHttpClient client = executeWithProgress(getHttpClient(), new ProgressListener() {
                    @Override
                    public void update(long bytesRead, long contentLength, float progress, long done) {
                        String msg = bytesRead + "/" + contentLength;
                    }

                    @Override
                    public void onFailure(Call call, Throwable e) {
                        e.getMessage();
                    }
                });
                applyTimeouts(request, connectTimeout, readTimeout, writeTimeout);
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handleError(e, result);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx response is closed and reported with its status, e.g. error
                        // HTTP 404, and the file is never touched.
                        if (!response.isSuccessful()) {
                            response.close();
                            result.error("onFailure", "error HTTP " + response.code(), null);
                            return;
                        }
                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            is = response.body().byteStream();
                            File file = new File(filePath);
                            // Missing parent directories are created first. FileOutputStream then
                            // truncates the file, so an earlier download at filePath is
                            // overwritten.
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            fos = new FileOutputStream(file);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }

                            is.close();
                            result.success(url);
                        } catch (IOException e) {
                            e.printStackTrace();
                            result.error("onFailure", "error " + e.getMessage(), null);
                        } finally {
                            // Runs after both success and IOException, so the file stream is
                            // flushed and closed either way. An exception from flush or close here
                            // propagates out of onResponse.
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores an override only when at least one value is positive. For example, (0, 8000, 0)
     * stores read 8000, and the interceptor skips the two zeros. The constructor takes connect,
     * write, read, which is a different order from this method's parameters.
     */
    public static void recordTimeouts(Request request, int connectTimeout, int readTimeout, int writeTimeout) {
        if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
            timeoutOverrides.put(request.url().toString(),
                    new RequestTimeout(connectTimeout, writeTimeout, readTimeout));
        }
    }

    /**
     * Immutable per-request timeouts in milliseconds, where 0 or less means keep the chain's
     * setting.
     */
    public static class RequestTimeout {
        public final int mConnectTimeout;
        public final int mWriteTimeout;
        public final int mReadTimeout;

        public RequestTimeout(int connectTimeout, int writeTimeout, int readTimeout) {
            mConnectTimeout = connectTimeout;
            mWriteTimeout = writeTimeout;
            mReadTimeout = readTimeout;
        }

        public int getConnectTimeout() {
            return mConnectTimeout;
        }

        public int getWriteTimeout() {
            return mWriteTimeout;
        }

        public int getReadTimeout() {
            return mReadTimeout;
        }

        @Override
        public String toString() {
            return "RequestTimeout{" +
                    "mConnectTimeout=" + mConnectTimeout +
                    ", mWriteTimeout=" + mWriteTimeout +
                    ", mReadTimeout=" + mReadTimeout +
                    '}';
        }
    }

    /**
     * 按请求 url 取出单次设置的超时时间并应用到本次请求
     */
    public static class DynamicTimeoutInterceptor implements Interceptor {

        /**
         * Matches the exact URL string and removes the entry, so each recorded override applies to
         * one call only. remove can return null if another thread took the entry after
         * containsKey, which the null check covers. Each withXTimeout call returns a new chain
         * that must be reassigned to reach proceed. Any exception is swallowed, and the request
         * proceeds with the chain's current timeouts.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String requestUrl = request.url().toString();
            if (getTimeoutOverrides().containsKey(requestUrl)) {
                try {
                    RequestTimeout timeout = (RequestTimeout) getTimeoutOverrides().remove(requestUrl);
                    if (timeout != null) {
                        String.format("DynamicTimeoutInterceptor intercept: url = %s, timeout = %s", requestUrl, timeout.toString());
                        if (timeout.getConnectTimeout() > 0) {
                            chain = chain.withConnectTimeout(timeout.getConnectTimeout(), TimeUnit.MILLISECONDS);
                        }
                        if (timeout.getReadTimeout() > 0) {
                            chain = chain.withReadTimeout(timeout.getReadTimeout(), TimeUnit.MILLISECONDS);
                        }
                        if (timeout.getWriteTimeout() > 0) {
                            chain = chain.withWriteTimeout(timeout.getWriteTimeout(), TimeUnit.MILLISECONDS);
                        }
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
            return chain.proceed(request);
        }
    }



}
