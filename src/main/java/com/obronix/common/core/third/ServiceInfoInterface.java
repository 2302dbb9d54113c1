/*
 * Contract for storing service-info settings and looking up a service URL by name.
 */
package com.obronix.common.core.third;

public interface ServiceInfoInterface {
    void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int publicEnv);

    String getUrl(String name);
}
