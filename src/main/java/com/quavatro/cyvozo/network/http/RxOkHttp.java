/*
 * Turns an OkHttp Call into an Observable of NetWorkResultEntity, built by
 * OkHttpAfterRequestOnSubscribe with buffered backpressure, and adds optional retry. Callers chain
 * create, setIsRetry and setRetryStrategy, then enqueue.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import rx.Emitter;
import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.functions.Func2;

public class RxOkHttp {

    public RetryStrategy mRetryStrategy;


    public OkHttpClient client;
    public Call call;

    public boolean isRetry = false;

    public RxOkHttp(OkHttpClient client, Call call) {
        this.client = client;
        this.call = call;
    }

    public static RxOkHttp create(OkHttpClient client, Call call) {
        return new RxOkHttp(client, call);
    }

    public Observable<NetWorkResultEntity> enqueue() {
        return Observable.create(new OkHttpAfterRequestOnSubscribe(client, call), Emitter.BackpressureMode.BUFFER)
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        // These fields are read when retryWhen runs this function at subscription,
                        // not when enqueue is called, so setters called before subscribing still
                        // take effect.
                        if (isRetry && mRetryStrategy != null) {
                            // Each error is paired with a number from 1 to the maximum retry
                            // count plus one. The error past the last retry ends the stream with
                            // that error. A count of 0 means no retry.
                            return observable.zipWith(Observable.range(1, mRetryStrategy.getMaxRetryCount() + 1), new Func2<Throwable, Integer, Integer>() {
                                @Override
                                public Integer call(Throwable throwable, Integer i) {
                                    // With a maximum of 2, errors 1 and 2 each schedule a
                                    // resubscription and error 3 is rethrown, so the source runs
                                    // at most three times.
                                    if (i > mRetryStrategy.getMaxRetryCount()) {
                                        throw Exceptions.propagate(throwable);
                                    }
                                    return i;
                                }
                            }).flatMap(new Func1<Integer, Observable<Long>>() {
                                @Override
                                public Observable<Long> call(Integer retryCount) {
                                    // The timer's single emission makes retryWhen resubscribe to
                                    // the source; the wait before retry n is getRetryInterval(n)
                                    // milliseconds.
                                    return Observable.timer(mRetryStrategy.getRetryInterval(retryCount), TimeUnit.MILLISECONDS);
                                }
                            });
                        } else {
                            // Each error becomes an error Observable, which retryWhen passes
                            // downstream as the stream's error, so no resubscription happens.
                            return observable.flatMap(Observable::error);
                        }
                    }
                });
    }


    public RxOkHttp setRetryStrategy(RetryStrategy retryStrategy) {
        this.mRetryStrategy = retryStrategy;
        return this;
    }

    public RxOkHttp setIsRetry(boolean isRetry) {
        this.isRetry = isRetry;
        return this;
    }
}
