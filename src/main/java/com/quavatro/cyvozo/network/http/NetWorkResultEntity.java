/*
 * Carries one raw result, from the network or the cache, into HttpWorker's parser, with its body,
 * headers, timestamp and flags. Cache mode 3 compares time against the builder's cache timeout.
 */
package com.quavatro.cyvozo.network.http;

import okhttp3.Headers;

public class NetWorkResultEntity {
    public String resultJsonStr;
    public long time;
    public boolean isCache = false;
    public boolean isOkHttpSuccess = true;
    public String errorMessage = "";
    public Headers headers;

    public NetWorkResultEntity(String resultJsonStr, long time) {
        this.resultJsonStr = resultJsonStr;
        this.time = time;
    }
    public NetWorkResultEntity(String resultJsonStr, Headers headers) {
        this.resultJsonStr = resultJsonStr;
        this.time = System.currentTimeMillis();
        this.headers = headers;
    }

    /**
     * Marks the result as a transport failure, so the parser skips the body and copies only this
     * message.
     */
    public void setErrorMessage(String errorMessage) {
        this.isOkHttpSuccess = false;
        this.errorMessage = errorMessage;
    }
}
