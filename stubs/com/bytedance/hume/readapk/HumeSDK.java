// Stand-in for the Hume channel SDK (a vendor SDK no registry serves): reads the channel written
// into the installed APK with the app's own reader.
package com.bytedance.hume.readapk;

import android.content.Context;

import com.leon.channel.helper.ChannelReaderUtil;

public final class HumeSDK {

    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        return ChannelReaderUtil.getChannel(context);
    }
}
