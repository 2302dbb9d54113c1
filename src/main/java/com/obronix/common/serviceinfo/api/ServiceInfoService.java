package com.obronix.common.serviceinfo.api;

/**
 * The URLs of the app's services, by name.
 */
public interface ServiceInfoService {
    void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int publicEnv);

    String getUrl(String name);
}
