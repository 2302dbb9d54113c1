/*
 * Polls a connection config endpoint and applies the returned server list and timeouts to
 * ConnectionManager. A process-wide singleton holds the session and URL from setConnData, an
 * isScheduling flag, and a main-looper Handler that runs every step. Polling starts through
 * startRefreshConfig or when an activity starts: the first run comes after 1 s, and later runs
 * follow every 30 s after success, failure or missing data. When the last started activity stops,
 * pending runs are cleared and the flag is reset.
 */
package com.obronix.common.newconnection.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.quavatro.cyvozo.atom.AtomManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import app.model.address.ServerAddress;
import app.net.util.Logger;
import app.link.manager.ConnectionManager;

public class NewConnConfigRefreshExecutor {

    public static final String TAG = "NewConnConfigRefreshExecutor";

    /**
     * When this is 0 or the URL is empty, each run skips the request and retries in 30 s.
     */
    public long mApkSession;
    public String mRefreshConfigUrl;
    /**
     * Volatile because lifecycle callbacks, setConnData and scheduled runs all read or write it; a
     * false value makes any still-queued run exit at once.
     */
    public volatile boolean isScheduling;

    /**
     * Runs on the main looper; removeCallbacksAndMessages(null) drops every pending refresh posted
     * here.
     */
    public Handler mTaskScheduler = new Handler(Looper.getMainLooper());

    public static NewConnConfigRefreshExecutor INSTANCE = new NewConnConfigRefreshExecutor();

    public static NewConnConfigRefreshExecutor getInstance() {
        return INSTANCE;
    }

    private String buildUrl(String refreshConfigUrl, long apkSession) {
        // "session" is always added, so the loop appends at least one entry and the trailing '&'
        // that deleteCharAt removes always exists; for example, a base "u" with only session=5
        // gives "u?session=5". Keys are not encoded.
        Map<String, String> params = AtomManager.getInstance().getAtomModel().toNewMap();
        params.put("session", String.valueOf(apkSession));
        StringBuilder stringBuilder = new StringBuilder(refreshConfigUrl);
        stringBuilder.append("?");
        for (Map.Entry<String, String> item : params.entrySet()) {
            stringBuilder.append(item.getKey())
                    .append("=")
                    .append(paramEncoder(item.getValue()))
                    .append("&");
        }
        return stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
    }

    /**
     * 编码url参数
     *
     * @param value String
     * @return 编码后的参数，编码失败时返回原值
     */
    private String paramEncoder(String value) {
        // If encoding throws for any reason, the unencoded input is returned and an error is
        // logged.
        String result = value;
        try {
            result = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            Logger.error(TAG, "paramEncoder Error: " + value, null);
        }
        return result;
    }

    public void refreshConfig(Application application) {
        // Each call adds another set of callbacks, so this is expected to be called once.
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {

                    // 判断当前 App 是否在前台
                    public int mForegroundActivityCount = 0;

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // The first start sees a count of 0 and posts a run 1 s later; later
                        // starts while polling is active post nothing.
                        if (mForegroundActivityCount <= 0 || !isScheduling) {
                            isScheduling = true;
                            mTaskScheduler.postDelayed(
                                    () -> scheduleRefreshConnConfig(), 1000);
                        }
                        // Incremented after the check so that the first start still sees 0.
                        mForegroundActivityCount++;
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {}

                    @Override
                    public void onActivityPaused(Activity activity) {}

                    @Override
                    public void onActivityStopped(Activity activity) {
                        mForegroundActivityCount--;
                        // When the count reaches 0, all pending runs are dropped; a request
                        // already in flight still posts again when it returns, but that run stops
                        // at the isScheduling check.
                        if (mForegroundActivityCount <= 0) {
                            mTaskScheduler.removeCallbacksAndMessages(null);
                            isScheduling = false;
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                    @Override
                    public void onActivityDestroyed(Activity activity) {}
                });
    }

    private void scheduleRefreshConnConfig() {
        // Guards against runs that were queued before scheduling stopped.
        if (!isScheduling) {
            return;
        }
        if (mApkSession == 0L || TextUtils.isEmpty(mRefreshConfigUrl)) {
            Logger.warn(TAG, "null scheduleRefreshConnConfig");
            mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 30 * 1000);
            return;
        }
        Logger.warn(
                TAG,
                "start scheduleRefreshConnConfig mRefreshConfigUrl = "
                        + mRefreshConfigUrl
                        + " mApkSession = "
                        + mApkSession);
        BaseRequest baseRequest = new NewBaseRequest();
        baseRequest.reqUrl = buildUrl(mRefreshConfigUrl, mApkSession);
        baseRequest.reqType = IKNetworkManager.REQ_TYPE.GET;
        NewIkNetworkManager.getInstance()
                .getAsyncHttp(
                        baseRequest,
                        new NewBaseResponse<>(NewConnConfigResponse.class),
                        new NewIkNetworkManager.NetworkCallback<NewConnConfigResponse>() {
                            @Override
                            public void onFailure(int code) {
                                Logger.warn(
                                        TAG, "scheduleRefreshConnConfig onFailure = " + code);
                                mTaskScheduler.postDelayed(
                                        () -> scheduleRefreshConnConfig(), 30 * 1000);
                            }

                            @Override
                            public void onSuccess(NewConnConfigResponse resultEntity) {
                                Logger.warn(
                                        TAG,
                                        "scheduleRefreshConnConfig onSuccess = "
                                                + (resultEntity == null
                                                        ? "resultEntity null"
                                                        : resultEntity.toString()));
                                // A new config is applied only for a non-null response with at
                                // least one single_ips entry; otherwise ConnectionManager keeps
                                // its current config.
                                if (resultEntity != null) {
                                    if (resultEntity.single_ips != null
                                            && resultEntity.single_ips.size() > 0) {

                                        ConnectionManager.ConnectionConfig config = new ConnectionManager.ConnectionConfig();
                                        config.connectTimeout = resultEntity.connect_timeout;
                                        config.handshakeTimeout = resultEntity.handshake_timeout;
                                        config.loginTimeout = resultEntity.login_timeout;
                                        config.heartbeatInterval = resultEntity.heartbeat_interval;
                                        config.subscribeTimeout = resultEntity.subscribe_timeout;
                                        config.httpBackConnTimeout = resultEntity.backup_connect_timeout;
                                        config.httpBackReadTimeout = resultEntity.backup_read_timeout;
                                        config.extraHeaders = resultEntity.single_backup_uri;
                                        config.hosts = new ArrayList<>();
                                        for (String serverAddress : resultEntity.single_ips) {
                                            if (!TextUtils.isEmpty(serverAddress)) {
                                                // Only entries with exactly one colon are used; for
                                                // example, "h:443" gives host "h" and port 443,
                                                // while entries with more colons or none are
                                                // skipped.
                                                String[] ipPort = serverAddress.split(":");
                                                if (ipPort.length == 2) {
                                                    config.hosts.add(new ServerAddress(ipPort[0], Integer.parseInt(ipPort[1])));
                                                }
                                            }
                                        }

                                        // hosts may still be empty here if every entry was
                                        // skipped; the config is applied anyway.
                                        ConnectionManager.getInstance().applyConfig(config);
                                    }
                                }

                                // Success reschedules even when nothing was applied, keeping the
                                // 30 s cycle going.
                                mTaskScheduler.postDelayed(
                                        () -> scheduleRefreshConnConfig(), 30 * 1000);
                            }
                        });

    }

    /**
     * 设置会话与配置刷新地址，并开始刷新
     *
     * @param apkSession       会话标识
     * @param refreshConfigUrl 配置刷新地址
     */
    public void setConnData(long apkSession, String refreshConfigUrl) {
        // Both values are read again at every scheduled run, so later runs use the new values.
        mRefreshConfigUrl = refreshConfigUrl;
        mApkSession = apkSession;
        // scheduleRefreshConnConfig returns at once unless isScheduling is already true, so this
        // call alone does not start polling. A pending run is dropped first, as this one replaces it.
        mTaskScheduler.removeCallbacksAndMessages(null);
        scheduleRefreshConnConfig();
    }

    public void startRefreshConfig() {
        // Starts the 1 s first run only when polling is not already active, without relying on
        // activity callbacks.
        if (!isScheduling) {
            isScheduling = true;
            mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 1000);
        }
    }
}
