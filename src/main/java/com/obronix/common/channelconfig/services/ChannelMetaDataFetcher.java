/*
 * Reads the package's client version and packaging environment once, caches them as a pair, and
 * answers version and environment queries from that cache. Each getter runs the lazy loader first,
 * so the first caller pays for the package lookup. getPackageEnv then lets a stored preference
 * override the cached origin environment.
 */
package com.obronix.common.channelconfig.services;

import android.app.Application;
import android.content.pm.PackageManager;

import com.quavatro.cyvozo.base.utils.collection.Tuple2;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.logger.IKLog;

import framework.support.service.ServiceRegistry;

/**
 * 渠道配置相关的数据；
 */
public class ChannelMetaDataFetcher {

    public Application mApp;
    public Tuple2<String, Integer> mMetaData;

    public ChannelMetaDataFetcher(Application application) {
        mApp = application;
    }


    private void checkMetaDataLock() {
        if (mMetaData == null) {
            // Locking on this instance and checking again inside the lock means that concurrent
            // first callers run loadMetaData only once.
            synchronized (this) {
                if(mMetaData == null) {
                    mMetaData = loadMetaData();
                }
            }
        }
    }

    private Tuple2<String, Integer> loadMetaData() {
        String clientVersion = "";
        Integer sourceEnv = 0;

        try {
            mApp.getPackageManager().getApplicationInfo(mApp.getPackageName(),
                    PackageManager.GET_META_DATA);

            IKLog.i("客户端版本号: %s, 当前环境: %s", clientVersion, sourceEnv);
        } catch (Exception e) {
            // A failed lookup aborts debuggable builds. Release builds swallow it and keep the
            // empty version and environment 0.
            if (ServiceRegistry.getInstance().isDebuggable()) {
                throw new RuntimeException("impossible", e);
            }
        }

        return Tuple2.of(clientVersion, sourceEnv);
    }

    /**
     * 获取客户端版本号
     *
     * @return 客户端版本号
     */
    public String getClientVersion() {
        checkMetaDataLock();
        return mMetaData.getFirst();
    }

    /**
     * 在开发设置中设置新的环境时会覆盖原有打包环境, 这个方法会获取
     * 到包原始打包环境
     *
     * @return 原始打包环境
     */
    public int getOriginPackageEnv() {
        checkMetaDataLock();
        return mMetaData.getSecond();
    }

    /**
     * 获取包环境
     */
    public int getPackageEnv() {
        Integer sourceEnv = getOriginPackageEnv();
        // Example: a release build with origin 0 always gets 0, even if env_config holds 2. A
        // debuggable build with origin 0 and env_config 2 gets 2, and with no stored value it gets
        // 0.
        if (!ServiceRegistry.getInstance().isDebuggable() && sourceEnv == 0) {
            // 非DEBUG包且原始环境为0时, 不读取设置的环境
            return 0;
        }

        // 首先从prefernced里面取env_config, 如果用户没有设置, 则使用默认的包环境
        int env = PreferenceStore.PREFERENCES_SUPPLIER.get().getInt("env_config", sourceEnv);

        return env;
    }
}
