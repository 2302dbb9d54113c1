/*
 * Builds an OkHttp POST request around a body supplied by the caller. It first records the body's
 * length as a Content-Length header, then copies headers, URL and tag into the builder.
 */
package com.quavatro.cyvozo.network.http.request;

import com.quavatro.cyvozo.network.http.HttpUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseBodyRequest<PostRequest> {
    public final static String TAG = "PostRequest";
    public String method = "POST";

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public Request generateRequest(RequestBody requestBody) {
        try {
            // The length must be put into headers before appendHeaders copies them; if
            // contentLength throws IOException, no Content-Length is added and the request is
            // still built.
            this.headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            e.getMessage();
        }
        final Request.Builder requestBuilder = HttpUtils.appendHeaders(this.headers);
        requestBuilder.post(requestBody);
        // Unlike the GET request, url is used as stored, with no merging of URL parameters.
        requestBuilder.url(this.url);
        requestBuilder.tag(this.tag);
        return requestBuilder.build();
    }
}
