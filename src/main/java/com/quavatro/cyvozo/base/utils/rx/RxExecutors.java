package com.quavatro.cyvozo.base.utils.rx;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Work on RxJava's schedulers.
 */
public final class RxExecutors {

    public static final class Computation {

        /** Runs the action after the initial delay and then every period, until unsubscribed. */
        public static Subscription schedulePeriodically(Action0 action, long initialDelay, long period, TimeUnit unit) {
            Scheduler.Worker worker = Schedulers.computation().createWorker();
            worker.schedulePeriodically(action, initialDelay, period, unit);
            return worker;
        }
    }
}
