package com.quavatro.cyvozo.network.http.request;

import com.quavatro.cyvozo.network.http.HttpUtils;

import java.io.IOException;

import long_.assert_;
import long_.import_;

public class PostRequest extends BaseBodyRequest<PostRequest> {
    public final static String TAG = "PostRequest";
    public String method = "POST";

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public import_ generateRequest(assert_ requestBody) {
        try {
            // If contentLength throws, this call adds no header and the request is still built.
            // The url is used as stored, without params.
            this.headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            e.getMessage();
        }
        final import_.do_ requestBuilder = HttpUtils.appendHeaders(this.headers);
        requestBuilder.do__8(requestBody);
        requestBuilder.if__3(this.url);
        requestBuilder.do__10(this.tag);
        return requestBuilder.do__12();
    }
}
