/*
 * Decides when the service-info manager refreshes: at once and then every ten minutes from app
 * start, plus one extra refresh on each login and each logout.
 */
package com.obronix.common.serviceinfo;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

public class RefreshStrategy {

    public final ServiceInfoManager serviceInfoManager;

    public RefreshStrategy(ServiceInfoManager serviceInfoManager) {
        this.serviceInfoManager = serviceInfoManager;
    }

    public void initOnAppStart() {
        RxExecutors.Computation.schedulePeriodically(serviceInfoManager::refresh, 0, 10, TimeUnit.MINUTES);
    }

    public void onLogin() {
        serviceInfoManager.refresh();
    }

    public void onLogout() {
        serviceInfoManager.refresh();
    }

}
