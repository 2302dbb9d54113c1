/*
 * Adapts an OkHttp call to an RxJava Emitter. On subscription it enqueues the request and emits
 * one NetWorkResultEntity followed by completion, or an error. Socket timeouts are signalled as
 * errors, while other I/O failures become an entity flagged as failed, so the stream still
 * completes normally. Every emitted entity first passes through NetworkRspInterceptor.intercept.
 */
package com.quavatro.cyvozo.network.http;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import rx.Emitter;
import rx.functions.Action1;
import rx.functions.Cancellable;

/**
 *
 * 请求的call包装,主要用记通过RxJave来包装网络请求
 *
 */
public class OkHttpAfterRequestOnSubscribe implements Action1<Emitter<NetWorkResultEntity>> {


    public Call call;
    public OkHttpClient client;

    public OkHttpAfterRequestOnSubscribe(OkHttpClient client, final Call call) {
        this.call = call;
        this.client = client;
    }


    @Override
    public void call(final Emitter<NetWorkResultEntity> stringAsyncEmitter) {
        final Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException) {
                    stringAsyncEmitter.onError(e);
                } else {
                    NetWorkResultEntity entity = new NetWorkResultEntity("", null);
                    entity.setErrorMessage(e.getMessage());
                    stringAsyncEmitter.onNext(NetworkRspInterceptor.intercept(entity));
                    stringAsyncEmitter.onCompleted();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status counts as a transport success, and the whole body is read into
                // memory before emitting.
                String resultString = response.body().string();
                Headers headers = response.headers();
                NetWorkResultEntity entity = new NetWorkResultEntity(resultString, headers);
                stringAsyncEmitter.onNext(NetworkRspInterceptor.intercept(entity));
                stringAsyncEmitter.onCompleted();
                response.body().close();
            }

        };

        // Cancellation reads the call field when it fires, so it cancels the fresh call assigned
        // below.
        stringAsyncEmitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() {
                call.cancel();
            }
        });

        // a fresh call for the same request is enqueued
        call = client.newCall(call.request());
        call.enqueue(callback);

    }
}
