/*
 * At app startup, builds the channel configuration service once, registers it under its interface,
 * and passes its licence id, channel code and client version into the shared atom builder. The
 * static provider returns the given implementation, typed as the interface.
 */
package com.obronix.common.channelconfig;

import android.app.Application;

import com.quavatro.cyvozo.atom.AtomManager;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.channelconfig.services.ChannelConfigServiceImpl;

import framework.support.service.provider.ImplProvider;
import framework.support.service.provider.LazyHelper;
import framework.support.lifecycle.AppLifecycleListener;
import framework.support.service.ServiceRegistry;

public class ChannelConfigComponent implements AppLifecycleListener {

    @Override
    public void beforeAppCreate(Application application) {
        // The same instance backs both the registry entry and the atom values below, so both take
        // their values from one object.
        ChannelConfigServiceImpl channelConfigService = new ChannelConfigServiceImpl(application);
        ServiceRegistry.getInstance().registerService(ChannelConfigService.class, LazyHelper.lazy(new ImplProvider(channelConfigService)));

        // 注册渠道配置服务之后, 构造atom
        AtomManager.getInstance().getAtomBuilder()
                .setLc(channelConfigService.getLicenceId())
                .setCc(channelConfigService.getChannelCode())
                .setCv(channelConfigService.getClientVersion())
                .build();
    }

    public static ChannelConfigService provideChannelConfigService(ChannelConfigServiceImpl channelConfigService) {
        return channelConfigService;
    }
}
