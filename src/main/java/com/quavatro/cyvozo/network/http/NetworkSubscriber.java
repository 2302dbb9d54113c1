/*
 * Subscriber that sorts each responser into onSuccess or onError(e, responser). Stream errors
 * arrive as onError(e, null) and failed responsers as onError(null, responser), so implementations
 * must handle either argument being null.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

import com.quavatro.cyvozo.network.http.responser.AbstractResponser;

import com.quavatro.gift.video.DefaultSubscriber;

import rx.Subscriber;

public abstract class NetworkSubscriber<T extends AbstractResponser> extends Subscriber<T> {

    public String mErrorMessage;

    public NetworkSubscriber() {
    }

    @Override
    public void onError(Throwable e) {
        DefaultSubscriber.InkeSubscriberException exception = new DefaultSubscriber.InkeSubscriberException(mErrorMessage, e);
        Log.getStackTraceString(exception);
        onError(e, null);
    }

    public abstract void onSuccess(T responser);

    public abstract void onError(Throwable e, T responser);

    public NetworkSubscriber(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    @Override
    public void onNext(T responser) {
        // Success also needs the param entity that req() attaches, so a responser without one
        // counts as a failure.
        if (null != responser && responser.isSuccess() && null != responser.getParamEntity()) {
            onSuccess(responser);
        } else {
            onError(null, responser);
        }
    }

    @Override
    public void onCompleted() {
    }
}
