package com.quavatro.cyvozo.network.http;

/**
 * Result of a HttpWorker request, on the main thread.
 */
public interface NetworkCallback<T> {
    void onSuccess(T responser);

    void onFail(int errorCode, String errorMessage);
}
