/*
 * Polls a config endpoint while the app has started activities and passes each valid result to
 * ConnectionManager. start registers lifecycle callbacks and fetches once. Every fetch, whether it
 * succeeds or fails, schedules the next one 30 seconds later on a main-looper Handler. Clearing
 * the started flag makes the next scheduled fetch return, which ends the chain. Coming back to the
 * foreground drops any pending post and fetches again after one second. The request URL is the
 * atom model's parameter map plus the session id, with the values URL-encoded.
 */
package app.conn.refresh;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.cyvozo.atom.AtomManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import app.conn.config.ConnConfigResponse;
import app.model.address.ServerAddress;
import app.net.util.Logger;
import app.link.manager.ConnectionManager;

public class ConnConfigRefresher {

    /**
     * Every scheduled fetch goes through this one Handler. Calling
     * removeCallbacksAndMessages(null) before each post keeps queued fetches from piling up into
     * parallel polling chains.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public static ConnConfigRefresher instance = new ConnConfigRefresher();

    /**
     * When false, fetchConfig returns at once, so no further fetch is scheduled and polling stops.
     */
    public volatile boolean started;

    public void start(Application application, final String host, final long sessionId) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            // Started activities minus stopped ones. It reaches zero or less when nothing is
            // visible.
            public int activityCount = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                // Refetch when coming back from zero visible activities, or when polling has
                // stopped. Clearing the handler first removes any pending fetch so only one chain
                // runs.
                if (activityCount <= 0 || !started) {
                    started = true;
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(() -> fetchConfig(host, sessionId), 1000);
                }
                activityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                // Once the last visible activity stops, started becomes false, so the next
                // scheduled fetchConfig exits and polling pauses in the background.
                if (activityCount <= 0) {
                    handler.removeCallbacks(null);
                    started = false;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        });
        // Must be set before the first fetch, because fetchConfig returns early while started is
        // false.
        started = true;
        fetchConfig(host, sessionId);
    }

    public final void fetchConfig(final String host, final long sessionId) {
        if (!started) return;
        BaseRequest request = new BaseRequest();
        request.reqUrl = buildUrl(host, sessionId);
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        BaseResponse<ConnConfigResponse> response = new BaseResponse<>(ConnConfigResponse.class);

        IKNetworkManager.getInstance()
                .getAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<ConnConfigResponse>() {

                    @Override
                    public void onSuccess(ConnConfigResponse response) {
                        // A null reply or an empty server list leaves the current
                        // ConnectionManager config unchanged, but polling still continues below.
                        if (null != response && null != response.single_ips && response.single_ips.size() > 0) {
                            ConnectionManager.ConnectionConfig config = new ConnectionManager.ConnectionConfig();
                            config.connectTimeout = response.connect_timeout;
                            config.handshakeTimeout = response.handshake_timeout;
                            config.loginTimeout = response.login_timeout;
                            config.heartbeatInterval = response.heartbeat_interval;
                            config.subscribeTimeout = response.subscribe_timeout;
                            config.httpBackConnTimeout = response.backup_connect_timeout;
                            config.httpBackReadTimeout = response.backup_read_timeout;
                            config.extraHeaders = response.single_backup_uri;
                            config.hosts = new ArrayList<>();
                            Logger.info("RefreshExecutor", "Host = " + response.single_ips);
                            for (String server : response.single_ips) {
                                if (!TextUtils.isEmpty(server)) {
                                    // Example: "srv:443" gives host srv and port 443. A value with
                                    // no port, or with extra colons, does not split into two parts
                                    // and is skipped. A non-numeric port makes parseInt throw
                                    // NumberFormatException.
                                    String[] pair = server.split(":");
                                    if (pair.length == 2) {
                                        config.hosts.add(new ServerAddress(pair[0], Integer.parseInt(pair[1])));
                                    }
                                }
                            }
                            ConnectionManager.getInstance().applyConfig(config);
                        }
                        handler.removeCallbacksAndMessages(null);
                        // Success and failure both reschedule after 30 000 ms, so polling
                        // continues until started is false.
                        handler.postDelayed(() -> fetchConfig(host, sessionId), 30 * 1000);
                    }

                    @Override
                    public void onFailure(int code) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(() -> fetchConfig(host, sessionId), 30 * 1000);
                    }
                });
    }

    public static ConnConfigRefresher getInstance() {
        return instance;
    }

    public final String buildUrl(String path, long sessionId) {
        // The session id is put into the same map, replacing any entry already stored under
        // "session".
        Map<String, String> map = AtomManager.getInstance().getAtomModel().toNewMap();
        map.put("session", String.valueOf(sessionId));

        StringBuilder sb = new StringBuilder(path);
        sb.append("?");

        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Only values are URL-encoded; keys are appended as they are, and their order follows
            // the map's iteration.
            sb.append(entry.getKey()).append("=").append(encodeParam(entry.getValue())).append("&");
        }
        // Every pair ends with '&', and this removes the last one. Example: {a=1, session=7} gives
        // path?a=1&session=7. With an empty map it removes the '?' and leaves just the path.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    public final String encodeParam(String param) {
        try {
            // Any exception, including one from a null value, is logged and the raw value is
            // returned unencoded.
            return URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            Logger.error("RefreshExecutor", "paramEncoder Error: " + param, null);
            return param;
        }
    }
}
