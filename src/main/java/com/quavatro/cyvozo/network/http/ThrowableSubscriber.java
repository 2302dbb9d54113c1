/*
 * Ignores completion and sends every error to onThrowable, which gets no argument, so subclasses
 * cannot tell failures apart.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

import rx.Subscriber;

public abstract class ThrowableSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.getStackTraceString(e);

        onThrowable();
    }

    public abstract void onThrowable();
}
