package com.quavatro.cyvozo.network.http.retry;

public interface RetryStrategy {
    int getMaxRetryCount();

    /** Milliseconds to wait before retry n, counting from 1. */
    long getRetryInterval(int n);
}
