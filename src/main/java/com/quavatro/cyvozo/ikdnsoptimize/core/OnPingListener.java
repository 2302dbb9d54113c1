package com.quavatro.cyvozo.ikdnsoptimize.core;

public interface OnPingListener {
    /** The fastest address of host and its connect time in ms. */
    void onPing(String host, String ip, int srtt);

    /** After every host of a config has been probed. */
    void onComplete();
}
