/*
 * Runs TimerTasks once after a delay or repeatedly on the RxExecutors computation scheduler, and
 * collects every resulting Subscription in one lazily created CompositeSubscription so cancel can
 * stop them all together. Each task is attached to that composite and to its own subscription, so
 * it can later cancel itself and leave the group. Once cancel has cleared the composite, the next
 * schedule call creates a fresh one.
 */
package com.quavatro.cyvozo.base.utils.concurrent.timer;

import com.google.common.base.Preconditions;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

import rx.subscriptions.CompositeSubscription;
import rx.Subscription;

public class Timer {

    /**
     * Low 32 bits set; a delay or period passes the check only if it lies in 0..4294967295.
     */
    public static final long INT_MASK = 4294967295L;
    public final Object lock;
    public volatile CompositeSubscription mSubscriptions;

    public Timer() {
        lock = new Object();
    }

    public void cancel() {
        // The unlocked read lets a timer with nothing scheduled skip the lock; the check repeats
        // inside because another thread may clear the field meanwhile.
        if (mSubscriptions != null) {
            synchronized (lock) {
                if (mSubscriptions != null && !mSubscriptions.isUnsubscribed()) {
                    mSubscriptions.unsubscribe();
                    mSubscriptions = null;
                }
            }
        }
    }

    public Subscription schedule(TimerTask task, long delay) {
        // For example, delay 1000 masks to 1000 and passes, while -1 masks to 4294967295 and
        // throws IllegalArgumentException.
        Preconditions.checkArgument((INT_MASK & delay) == delay);
        Subscription subscription = RxExecutors.Computation.delay(task, (int) delay, TimeUnit.MILLISECONDS);
        CompositeSubscription subscriptions = this.mSubscriptions;
        if (subscriptions == null) {
            synchronized (lock) {
                // Another thread may have made the composite while this one waited for the lock.
                subscriptions = this.mSubscriptions != null ? this.mSubscriptions : new CompositeSubscription();
                this.mSubscriptions = subscriptions;
            }
        }
        subscriptions.add(subscription);
        // A task can be attached only once, so scheduling the same TimerTask a second time throws
        // IllegalStateException here.
        task.attach(subscriptions, subscription);
        return subscription;
    }

    public Subscription schedule(TimerTask task, long delay, long period) {
        Preconditions.checkArgument((INT_MASK & delay) == delay);
        Preconditions.checkArgument((INT_MASK & period) == period);
        Subscription subscription = RxExecutors.Computation.schedulePeriodically(task, (int) delay, (int) period, TimeUnit.MILLISECONDS);
        CompositeSubscription subscriptions = this.mSubscriptions;
        if (subscriptions == null) {
            synchronized (lock) {
                // Another thread may have made the composite while this one waited for the lock.
                subscriptions = this.mSubscriptions != null ? this.mSubscriptions : new CompositeSubscription();
                this.mSubscriptions = subscriptions;
            }
        }
        subscriptions.add(subscription);
        task.attach(subscriptions, subscription);
        return subscription;
    }
}
