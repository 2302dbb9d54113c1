// Stand-in for Glide's RequestBuilder: shows the bitmap, or the error resource when there is none.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

public class RequestBuilder {
    private final Bitmap bitmap;
    private final RequestOptions options;

    RequestBuilder(Bitmap bitmap, RequestOptions options) {
        this.bitmap = bitmap;
        this.options = options;
    }

    public void into(ImageView view) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (options.errorId != 0) {
            view.setImageResource(options.errorId);
        }
    }
}
