package com.obronix.common.core.api;

import android.app.Application;

import app.conn.ConnectListener;

/**
 * NvwaCommonComponent registers one NvwaCommonServiceImpl under this interface, and every caller
 * resolving it from ServiceRegistry shares that instance.
 */
public interface NvwaCommonService {

    /**
     * 初始化
     * @param application
     * @param configBuilder
     */
    void init(Application application, NvwaConfigBuilder configBuilder);

    /**
     * 设置connsdk刷新配置的数据
     * @param application
     * @param configBuilder
     */
    void setConnRefreshConfigData(Application application, NvwaConfigBuilder configBuilder);

    /**
     * 开始刷新配置
     */
    void startRefreshConfig();

    /**
     * 监听连接状态
     */
    void registerConnStateObserver(ConnectListener listener);

    /**
     * 注销监听连接状态
     */
    void unRegisterConnStateObserver(ConnectListener listener);

    /**
     * 登录
     * @param uid
     * @param session
     */
    void onLogin(long uid, String session);

    /**
     * 登出
     */
    void logout();
}
