package com.obronix.common.channelconfig.api;

/**
 * What the installed package says about its distribution.
 */
public interface ChannelConfigService {
    String getChannelCode();

    String getLicenceId();

    String getClientVersion();
}
