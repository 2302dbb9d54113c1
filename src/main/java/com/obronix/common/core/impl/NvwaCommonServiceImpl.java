/*
 * Implements the connection service by copying a config builder into global storage, then
 * configuring the third-party libraries in a fixed order: service info first, then the atom
 * builder, then the long connection. The long connection's address is looked up from the service
 * info. init does a full setup and also starts a dynamic SDK config fetch.
 * setConnRefreshConfigData repeats most of that setup but only hands refresh data to the
 * connection, which startRefreshConfig then starts. onLogin and logout set or clear the user tags
 * and start or stop the connection.
 */
package com.obronix.common.core.impl;

import android.app.Application;

import com.obronix.common.baselibcomponent.manager.LoginStateObserverManager;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.api.NvwaConfigBuilder;
import com.obronix.common.core.third.ThirdLibFactory;
import com.obronix.common.core.utils.AtomUtil;
import com.obronix.common.network.api.NetworkCommonStorage;

import app.conn.ConnectListener;
import framework.support.service.ServiceRegistry;

public class NvwaCommonServiceImpl implements NvwaCommonService {
    @Override
    public void init(Application application, NvwaConfigBuilder nvwaConfigBuilder) {
        NvwaGlobalContext.setAppContext(application);
        // Shared storage is written before any library init below runs.
        LiveCommonStorage.setAppKey(nvwaConfigBuilder.getAppKey());
        LiveCommonStorage.setAppCV(nvwaConfigBuilder.getCv());
        LiveCommonStorage.setConnectionSession(nvwaConfigBuilder.getConnectionSession());
        NetworkCommonStorage.setAppKey(nvwaConfigBuilder.getAppKey());
        // Receives both URL and host pairs plus the environment flag. It runs before the getUrl
        // lookup further down.
        ThirdLibFactory.getInstance().getServiceInfoInterface().init(
                nvwaConfigBuilder.getAppKey(),
                nvwaConfigBuilder.getPublicUrl(),
                nvwaConfigBuilder.getTestUrl(),
                nvwaConfigBuilder.getPublicHost(),
                nvwaConfigBuilder.getTestHost(),
                nvwaConfigBuilder.getIsPublicEnv()
        );


        ThirdLibFactory.getInstance().getAtomInterface().init(application);
        // Built after the atom init above. The uid is turned into a string by concatenation, and
        // the channel code is read from the channel config service, which must already be
        // registered.
        ThirdLibFactory.getInstance().getAtomInterface().getAtomBuilder()
                .setProto("13")
                .setDevi(AtomUtil.getDevi())
                .setCv(nvwaConfigBuilder.getCv())
                .setCc(ServiceRegistry.getInstance().getService(ChannelConfigService.class).getChannelCode())
                .setUidSid("" + nvwaConfigBuilder.getUid(), nvwaConfigBuilder.getSession())
                .build();

        // Looked up only after the service info init above. The builder's observer is passed along
        // so connection events reach it.
        String long_connection_config = ThirdLibFactory.getInstance().getServiceInfoInterface().getUrl("LONG_CONNECTION_CONFIG");
        ThirdLibFactory.getInstance().getConnectionInterface().init(application, nvwaConfigBuilder.getConnectionSession(),
                long_connection_config, nvwaConfigBuilder.getConnStateObserver());

        // Starts the asynchronous crash-log switch fetch. Only full init does this, not the
        // refresh path.
        NvwaSdkConfigSwitch.getInstance().initNvwaConfig();
    }

    @Override
    public void logout() {
        // The user tags are cleared to empty strings before observers hear of the logout and
        // before the connection stops.
        ThirdLibFactory.getInstance().getAtomInterface().setUidSid("", "");
        LoginStateObserverManager.getInstance().notifyAllLoginOut();

        ThirdLibFactory.getInstance().getConnectionInterface().stop();
    }

    @Override
    public void onLogin(long userId, String session) {
        // The id and session are stored and tagged before the connection starts for the same user.
        LiveCommonStorage.setUserId(userId);
        LiveCommonStorage.setUserSession(session);

        ThirdLibFactory.getInstance().getAtomInterface().setUidSid(String.valueOf(userId), session);

        ThirdLibFactory.getInstance().getConnectionInterface().start(userId);
    }

    @Override
    public void registerConnStateObserver(ConnectListener connectListener) {
        // Observers are passed straight through to the connection library.
        ThirdLibFactory.getInstance().getConnectionInterface().registerConnStateObserver(connectListener);
    }

    @Override
    public void setConnRefreshConfigData(Application application, NvwaConfigBuilder nvwaConfigBuilder) {
        // Repeats init's setup with two differences: cv is not written to LiveCommonStorage,
        // though the atom builder still gets it, and the connection receives refresh data
        // including the app key instead of being initialised. No dynamic config is fetched here.
        NvwaGlobalContext.setAppContext(application);
        LiveCommonStorage.setAppKey(nvwaConfigBuilder.getAppKey());
        LiveCommonStorage.setConnectionSession(nvwaConfigBuilder.getConnectionSession());
        NetworkCommonStorage.setAppKey(nvwaConfigBuilder.getAppKey());
        ThirdLibFactory.getInstance().getServiceInfoInterface().init(
                nvwaConfigBuilder.getAppKey(),
                nvwaConfigBuilder.getPublicUrl(),
                nvwaConfigBuilder.getTestUrl(),
                nvwaConfigBuilder.getPublicHost(),
                nvwaConfigBuilder.getTestHost(),
                nvwaConfigBuilder.getIsPublicEnv()
        );


        ThirdLibFactory.getInstance().getAtomInterface().init(application);
        ThirdLibFactory.getInstance().getAtomInterface().getAtomBuilder()
                .setProto("13")
                .setDevi(AtomUtil.getDevi())
                .setCv(nvwaConfigBuilder.getCv())
                .setCc(ServiceRegistry.getInstance().getService(ChannelConfigService.class).getChannelCode())
                .setUidSid("" + nvwaConfigBuilder.getUid(), nvwaConfigBuilder.getSession())
                .build();

        String long_connection_config = ThirdLibFactory.getInstance().getServiceInfoInterface().getUrl("LONG_CONNECTION_CONFIG");
        ThirdLibFactory.getInstance().getConnectionInterface().setConnRefreshConfigData(application, nvwaConfigBuilder.getAppKey(),
        nvwaConfigBuilder.getConnectionSession(), long_connection_config, nvwaConfigBuilder.getConnStateObserver());
    }

    @Override
    public void startRefreshConfig() {
        ThirdLibFactory.getInstance().getConnectionInterface().startRefreshConfig();
    }

    @Override
    public void unRegisterConnStateObserver(ConnectListener connectListener) {
        ThirdLibFactory.getInstance().getConnectionInterface().unRegisterConnStateObserver(connectListener);
    }
}
