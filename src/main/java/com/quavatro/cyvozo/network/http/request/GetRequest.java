package com.quavatro.cyvozo.network.http.request;

import com.quavatro.cyvozo.network.http.HttpUtils;

import long_.assert_;
import long_.import_;

public class GetRequest extends BaseRequest<GetRequest> {
    public String method = "GET";

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public import_ generateRequest(assert_ requestBody) {
        final import_.do_ requestBuilder = HttpUtils.appendHeaders(this.headers);
        // Rebuilt from baseUrl and the URL params on each call, replacing any earlier url.
        this.url = HttpUtils.createUrlFromParams(this.baseUrl, this.params.urlParamsMap);
        requestBuilder.if__5();
        requestBuilder.if__3(this.url);
        requestBuilder.do__10(this.tag);
        return requestBuilder.do__12();
    }

    @Override
    public assert_ generateRequestBody() {
        // GET sends no body.
        return null;
    }
}
