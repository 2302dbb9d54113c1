/*
 * A Runnable that remembers the subscription that schedules it and the composite holding it, so it
 * can stop its own runs without stopping the timer's other tasks. Until attach has been called,
 * cancel does nothing.
 */
package com.quavatro.cyvozo.base.utils.concurrent.timer;

import com.google.common.base.Preconditions;

import rx.subscriptions.CompositeSubscription;
import rx.Subscription;

public abstract class TimerTask implements Runnable {

    public volatile CompositeSubscription compositeSubscription;
    public volatile Subscription subscription;

    public void attach(CompositeSubscription compositeSubscription, Subscription subscription) {
        // A second attach throws IllegalStateException.
        Preconditions.checkState(null == this.subscription);
        this.subscription = subscription;
        this.compositeSubscription = compositeSubscription;
    }

    public synchronized void cancel() {
        if (this.subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                if (null != compositeSubscription) {
                    // Drops the finished subscription from the timer's group so the composite no
                    // longer holds it.
                    this.compositeSubscription.remove(this.subscription);
                }
            }
        }
    }

}
