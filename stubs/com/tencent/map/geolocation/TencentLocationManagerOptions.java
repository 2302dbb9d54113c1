// Stand-in for the Tencent location SDK's TencentLocationManagerOptions: holds the API key.
package com.tencent.map.geolocation;

public class TencentLocationManagerOptions {
    private static volatile String key;

    public static void setKey(String apiKey) {
        key = apiKey;
    }

    public static String getKey() {
        return key;
    }
}
