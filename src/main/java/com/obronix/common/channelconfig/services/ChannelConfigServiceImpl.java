/*
 * Answers ChannelConfigService from the installed package itself. The channel comes from
 * ChannelReaderUtil's cached APK read, and the version name from PackageManager. No getter returns
 * null; missing data becomes an empty string.
 */
package com.obronix.common.channelconfig.services;

import android.app.Application;
import android.content.pm.PackageManager;

import com.leon.channel.helper.ChannelReaderUtil;
import com.obronix.common.channelconfig.api.ChannelConfigService;

/**
 * Channel from the APK's channel block, client version from the package; the package carries no
 * licence id.
 */
public class ChannelConfigServiceImpl implements ChannelConfigService {

    private final Application app;

    public ChannelConfigServiceImpl(Application app) {
        this.app = app;
    }

    @Override
    public String getChannelCode() {
        // ChannelReaderUtil gives null when the APK has no channel; that becomes empty here.
        String channel = ChannelReaderUtil.getChannel(app);
        return channel == null ? "" : channel;
    }

    @Override
    public String getLicenceId() {
        return "";
    }

    @Override
    public String getClientVersion() {
        // Both a package-not-found error and a null versionName give an empty string.
        try {
            String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
