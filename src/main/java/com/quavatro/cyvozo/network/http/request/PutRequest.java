/*
 * Builds an OkHttp PUT request around a body supplied by the caller. It first records the body's
 * length as a Content-Length header, then copies headers, URL and tag into the builder.
 */
package com.quavatro.cyvozo.network.http.request;

import android.util.Log;

import com.quavatro.cyvozo.network.http.HttpUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class PutRequest extends BaseBodyRequest<PutRequest> {
    public String method = "PUT";

    public PutRequest(String url) {
        super(url);
    }

    @Override
    public Request generateRequest(RequestBody requestBody) {
        try {
            // This header is added before appendHeaders copies the map; an IOException from
            // contentLength leaves it out, but building continues.
            this.headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            Log.getStackTraceString(e);
        }
        final Request.Builder requestBuilder = HttpUtils.appendHeaders(this.headers);
        // The body passed in becomes the PUT payload, so it must not be null here.
        requestBuilder.put(requestBody);
        requestBuilder.url(this.url);
        requestBuilder.tag(this.tag);
        return requestBuilder.build();
    }
}
