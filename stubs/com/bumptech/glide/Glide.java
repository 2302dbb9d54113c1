// Stand-in for Glide (image loading): the calls the video-call banner makes. No cache, no
// network, no transformation; a loaded bitmap is shown as is.
package com.bumptech.glide;

import android.view.View;

public class Glide {

    public static RequestManager with(View view) {
        return new RequestManager();
    }
}
