package com.quavatro.cyvozo.network.http;

import java.io.IOException;
import java.net.SocketTimeoutException;

import long_.byte__2;
import long_.final_;
import long_.native_;
import long_.throw_;
import long_.try__2;

import this_.for__2;
import this_.null_.if_;
import this_.null_.long__2;

/**
 *
 * 请求的call包装,主要用记通过RxJave来包装网络请求
 *
 */
public class OkHttpAfterRequestOnSubscribe implements if_<for__2<NetWorkResultEntity>> {


    public try__2 call;
    public throw_ client;

    public OkHttpAfterRequestOnSubscribe(throw_ client, final try__2 call) {
        this.call = call;
        this.client = client;
    }


    @Override
    public void call(final for__2<NetWorkResultEntity> stringAsyncEmitter) {
        final byte__2 callback = new byte__2() {

            @Override
            public void onFailure(try__2 call, IOException e) {
                // Only timeouts end the stream with an error. Other IOExceptions become a failed
                // entity with an empty body and reach the parser as an ordinary result.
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
            public void onResponse(try__2 call, native_ response) throws IOException {
                // The whole body is read into memory before emitting, and it is closed only after
                // completion.
                String resultString = response.do__4().string();
                final_ headers = response.byte__3();
                NetWorkResultEntity entity = new NetWorkResultEntity(resultString, headers);
                stringAsyncEmitter.onNext(NetworkRspInterceptor.intercept(entity));
                stringAsyncEmitter.onCompleted();
                response.do__4().close();
            }

        };

        // Reads the field at cancel time, so it cancels the call enqueued below, not the one given
        // to the constructor.
        stringAsyncEmitter.setCancellation(new long__2() {
            @Override
            public void cancel() {
                call.cancel();
            }
        });

        // a fresh call for the same request is enqueued
        call = client.do__6(call.request());
        call.do__4(callback);

    }
}
