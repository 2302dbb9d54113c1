package com.quavatro.cyvozo.network.http.request;

import android.util.Log;

import com.quavatro.cyvozo.network.http.HttpUtils;

import java.io.IOException;

import long_.assert_;
import long_.import_;

public class PutRequest extends BaseBodyRequest<PutRequest> {
    public String method = "PUT";

    public PutRequest(String url) {
        super(url);
    }

    @Override
    public import_ generateRequest(assert_ requestBody) {
        try {
            // If contentLength throws, this call adds no header and the request is still built.
            // Unlike GET, params are not appended.
            this.headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            Log.getStackTraceString(e);
        }
        final import_.do_ requestBuilder = HttpUtils.appendHeaders(this.headers);
        requestBuilder.if__6(requestBody);
        requestBuilder.if__3(this.url);
        requestBuilder.do__10(this.tag);
        return requestBuilder.do__12();
    }
}
