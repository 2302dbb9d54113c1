package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;

public class OkHttpWorker {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    /**
     * Uses addHeader, so repeated keys add values instead of replacing them. A null map leaves the
     * builder unchanged.
     */
    public static Request.Builder addHeader(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        return builder;
    }

    /**
     * Gets the single observable.
     *
     * @param url the url
     * @param headers the headers
     * @param isRetry the is retry
     * @param retryStrategy the retry strategy
     * @param priority the priority
     * @return the single observable
     */
    public synchronized static Observable<NetWorkResultEntity> getObservable(String url, Map<String, String> headers, boolean isRetry, RetryStrategy retryStrategy, Priority priority) {
        Request.Builder builder = addHeader(new Request.Builder(), headers);
        builder.url(url);
        Request request = builder.build();
        // getClient is called twice, and both calls return the same instance unless init runs in
        // between.
        Call singleCall = OkHttpClientManager.getClient().newCall(request);
        return RxOkHttp.create(OkHttpClientManager.getClient(), singleCall)
                .setIsRetry(isRetry)
                .setRetryStrategy(retryStrategy)
                .enqueue();
    }

    /**
     * Post observable.
     *
     * @param url the url
     * @param body the body
     * @param headers the headers
     * @param isRetry the is retry
     * @param retryStrategy the retry strategy
     * @param priority the priority
     * @return the single observable
     */
    public synchronized static Observable<NetWorkResultEntity> postObservable(String url, RequestBody body, Map<String, String> headers, boolean isRetry, RetryStrategy retryStrategy, Priority priority) {
        Request.Builder builder = addHeader(new Request.Builder(), headers);
        builder.url(url);
        // OkHttp throws here when body is null, because a POST must have a body.
        builder.post(body);
        Request request = builder.build();
        Call call = OkHttpClientManager.getClient().newCall(request);
        return RxOkHttp.create(OkHttpClientManager.getClient(), call).
                setIsRetry(isRetry).
                setRetryStrategy(retryStrategy).
                enqueue();
    }

    /**
     * Put observable.
     *
     * @param url the url
     * @param body the body
     * @param headers the headers
     * @param isRetry the is retry
     * @param retryStrategy the retry strategy
     * @param priority the priority
     * @return the single observable
     */
    public synchronized static Observable<NetWorkResultEntity> putObservable(String url, RequestBody body, Map<String, String> headers, boolean isRetry, RetryStrategy retryStrategy, Priority priority) {
        Request.Builder builder = addHeader(new Request.Builder(), headers);
        builder.url(url);
        builder.put(body);
        Request request = builder.build();
        Call call = OkHttpClientManager.getClient().newCall(request);
        return RxOkHttp.create(OkHttpClientManager.getClient(), call).
                setIsRetry(isRetry).
                setRetryStrategy(retryStrategy).
                enqueue();
    }

    /**
     * Iter client.
     *
     * @param oldClient 原先的
     * @param progressListener 下载进度监听
     * @return 中断定制的client
     */
    public static OkHttpClient newIterClient(OkHttpClient oldClient, final ProgressListener progressListener) {
        // newBuilder shares the old client's dispatcher, pool and timeouts. The old client is left
        // as it was; only the copy gets the interceptor.
        OkHttpClient.Builder builder = oldClient.newBuilder();

        // 关键的就是这个拦截器，将response.body 替换为 ProgressResponseBody
        Interceptor middleInterceptor = new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response originalResponse = chain.proceed(request);
                Response.Builder originalResponseBuilder = originalResponse.newBuilder();
                ResponseBody body = new ProgressResponseBody(originalResponse.body(), progressListener);
                originalResponseBuilder.body(body);
                return originalResponseBuilder.build();
            }
        };

        // This is an application interceptor, so it wraps the final response after any redirects,
        // and the listener counts only those bytes.
        builder.addInterceptor(middleInterceptor);
        return builder.build();
    }

    /**
     * Down load.
     *
     * @param urlStr 文件下载地址
     * @param filePath 文件存放路径
     * @param progressListener 下载进度的监听
     * @return 一个可以取消的 call
     */
    public synchronized static Call downLoad(String urlStr, final String filePath, final ProgressListener progressListener) {
        // This is a plain GET with no headers, sent through a per-call client. The call is
        // returned so the caller can cancel it.
        Request.Builder builderTemp = new Request.Builder();
        builderTemp.url(urlStr);
        Request request = builderTemp.build();
        final OkHttpClient client = OkHttpWorker.newIterClient(OkHttpClientManager.getClient(), progressListener);
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp dispatcher thread, not the main thread.
                progressListener.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    progressListener.onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Reading byteStream pulls the data through ProgressResponseBody, which reports
                // progress as each 1 KB chunk is copied.
                byte[] buf = new byte[1024];
                int len;
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    is = response.body().byteStream();
                    File file = new File(filePath);
                    // Always write your streams in a try/catch/finally.
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    is.close();
                } catch (IOException e) {
                    // A read or write error after the response arrives ends the copy here and goes
                    // to the listener's onFailure.
                    e.printStackTrace();
                    progressListener.onFailure(call, e);
                } finally {
                    // 无论如何，是否成功。一定要记得flush&&close。以免数据少写。或者忘记关闭流。
                    if (fos != null) {
                        // Flush and close run in finally, so the bytes copied so far reach the
                        // file even when the copy stops early.
                        fos.flush();
                        fos.close();
                    }
                }
            }
        });
        return call;
    }



}
