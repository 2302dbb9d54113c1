// Stand-in for Glide's RoundedCorners transformation (not applied by the stand-in).
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

public class RoundedCorners implements Transformation<Bitmap> {

    public RoundedCorners(int radius) {
    }
}
