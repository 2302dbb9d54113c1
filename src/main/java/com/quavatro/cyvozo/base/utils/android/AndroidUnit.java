package com.quavatro.cyvozo.base.utils.android;

import android.content.res.Resources;

/**
 * Android display units, converted to pixels with the screen's density.
 */
public enum AndroidUnit {
    DP;

    public float toPx(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
