// Stand-in for Glide's RequestOptions.
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

public class RequestOptions {
    public int errorId;

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    @SafeVarargs
    public final RequestOptions transform(Transformation<Bitmap>... transformations) {
        // Transformations are ignored here; Glide applies them.
        return this;
    }
}
