/*
 * Forwards service-info setup and URL resolution to the ServiceInfoService registered in
 * ServiceRegistry, looking it up on each call.
 */
package com.obronix.common.core.third;

import com.obronix.common.serviceinfo.api.ServiceInfoService;

import framework.support.service.ServiceRegistry;

public class ServiceInfoImpl implements ServiceInfoInterface{
    @Override
    public void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int publicEnv) {
        ServiceRegistry.getInstance().getService(ServiceInfoService.class).init(appKey, publicUrl, testUrl, publicHost, testHost, publicEnv);
    }

    @Override
    public String getUrl(String url) {
        // NvwaURLBuilder calls the same service method directly, so both resolve URLs alike.
        return ServiceRegistry.getInstance().getService(ServiceInfoService.class).getUrl(url);
    }
}
