/*
 * Builds an OkHttp GET request from the headers, base URL, query parameters and tag held by the
 * BaseRequest parent, and supplies no body.
 */
package com.quavatro.cyvozo.network.http.request;

import com.quavatro.cyvozo.network.http.HttpUtils;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends BaseRequest<GetRequest> {
    public String method = "GET";

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public Request generateRequest(RequestBody requestBody) {
        final Request.Builder requestBuilder = HttpUtils.appendHeaders(this.headers);
        // Each call overwrites the url field with one built from baseUrl and the URL parameter
        // map, so parameters set before this call are the ones used.
        this.url = HttpUtils.createUrlFromParams(this.baseUrl, this.params.urlParamsMap);
        requestBuilder.get();
        requestBuilder.url(this.url);
        requestBuilder.tag(this.tag);
        return requestBuilder.build();
    }

    @Override
    public RequestBody generateRequestBody() {
        // GET has no body, so this returns null, and generateRequest never reads its argument.
        return null;
    }
}
