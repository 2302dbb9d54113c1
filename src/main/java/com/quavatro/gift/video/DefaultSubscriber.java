/*
 * A catch-all RxJava subscriber: it ignores emitted items and completion, and on error builds an
 * InkeSubscriberException carrying the stored message, with the original throwable as its cause,
 * and passes it to Log.getStackTraceString.
 */
package com.quavatro.gift.video;

import android.util.Log;

import rx.Subscriber;

public class DefaultSubscriber<T> extends Subscriber<T> {

    public String errorMessage = "";

    public DefaultSubscriber() {
    }

    public DefaultSubscriber(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable error) {
        Log.getStackTraceString(new InkeSubscriberException(this.errorMessage, error));
    }

    @Override
    public void onNext(T t) {
    }

    public static class InkeSubscriberException extends RuntimeException {
        public InkeSubscriberException(String text, Throwable t) {
            super(text, t);
        }
    }
}
