/*
 * Forwards the service-info API to its shared holders: init stores the app key, URLs, hosts and
 * environment flag in ServiceInfoStorage, and getUrl asks the ServiceInfoManager singleton for a
 * name's URL.
 */
package com.obronix.common.serviceinfo.impl;

import com.obronix.common.serviceinfo.ServiceInfoManager;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

public class ServiceInfoServiceImpl implements ServiceInfoService {

    @Override
    public void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int publicEnv) {
        ServiceInfoStorage.save(appKey, publicUrl, testUrl, publicHost, testHost, publicEnv);
    }

    @Override
    public String getUrl(String name) {
        return ServiceInfoManager.getInstance().getUrl(name);
    }
}
