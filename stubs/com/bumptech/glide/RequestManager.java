// Stand-in for Glide's RequestManager.
package com.bumptech.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestOptions;

public class RequestManager {
    private RequestOptions options = new RequestOptions();

    public RequestManager applyDefaultRequestOptions(RequestOptions options) {
        // Replaces the defaults; Glide merges these onto existing ones.
        this.options = options;
        return this;
    }

    public RequestBuilder load(Bitmap bitmap) {
        return new RequestBuilder(bitmap, options);
    }
}
