/*
 * Maps an error to a result of type R for Rx operators; subclasses supply the mapping in
 * throwableCall.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

import rx.functions.Func1;

public abstract class ThrowableFunc1<R> implements Func1<Throwable, R> {

    @Override
    public R call(Throwable throwable) {
        Log.getStackTraceString(throwable);
        return throwableCall(throwable);
    }

    public abstract R throwableCall(Throwable throwable);
}
