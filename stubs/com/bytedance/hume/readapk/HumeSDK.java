// Stand-in for the Hume channel SDK (a vendor SDK no registry serves).
package com.bytedance.hume.readapk;

import android.content.Context;

public final class HumeSDK {

    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
