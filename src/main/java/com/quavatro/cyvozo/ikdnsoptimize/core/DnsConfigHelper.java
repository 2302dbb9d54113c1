/*
 * Periodically fetches a DNS config from the URL that UrlFactory gives, over the client set in
 * init, and applies it. It takes the refresh interval and the server switch from the config, and
 * starts AppPingHelper with the config when the switch is on. After every fetch, whether it
 * succeeds or fails, one MSG_REFRESH is posted refreshTime seconds later on a main-looper Handler.
 * That handler fetches again only when the user switch is on and the app is in the foreground.
 * Foreground changes from AppStatusHelper, and setEnable, start or stop the cycle. init must run
 * before any fetch, because startRefreshConfig dereferences urlFactory and okHttpClient.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quavatro.cyvozo.json.Jsons;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DnsConfigHelper {

    public static final int MSG_REFRESH = 1;
    public static final int DEFAULT_REFRESH_TIME = 30;
    public static DnsConfigHelper INSTANCE = new DnsConfigHelper();

    public OkHttpClient okHttpClient;
    public UrlFactory urlFactory;


    /**
     * These are volatile because they are written in OkHttp's callback and read from the
     * main-looper handler and from DNS lookups.
     */
    public volatile boolean enableByUser = true;
    public volatile boolean enableByServer = true;
    /**
     * The interval is in seconds: the default of 30 gives a 30000 ms delay between fetches.
     */
    public volatile int refreshTime = DEFAULT_REFRESH_TIME;

    public static Handler sRefreshHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            DnsConfigHelper helper = DnsConfigHelper.getInstance();
            if (helper.isEnableDNS()) {
                // In the background the message is used up and nothing is rescheduled. The cycle
                // resumes only on the next foreground change or on setEnable(true).
                if (AppStatusHelper.isForeground()) {
                    helper.startRefreshConfig();
                }
            }
            return true;
        }
    });

    public static DnsConfigHelper getInstance() {
        return INSTANCE;
    }

    private void startRefreshConfig() {
        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.url(urlFactory.get());
        okHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Removing before sending keeps at most one MSG_REFRESH pending, even if several
                // fetches overlap.
                sRefreshHandler.removeMessages(MSG_REFRESH);
                sRefreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, refreshTime * 1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String content = response.body().string();
                    if (!TextUtils.isEmpty(content)) {
                        DnsConfigInfo config = Jsons.fromJson(content, DnsConfigInfo.class);
                        if (config != null) {

                            int serverTime = config.httpdns_refresh_timeout;
                            // Only a positive value replaces the interval; 0 or a negative value
                            // keeps the previous one. For example, 60 gives 60000 ms delays from
                            // then on.
                            if (serverTime > 0) {
                                refreshTime = serverTime;
                            }
                            // The switch is applied even when false. InKeDns then falls back to
                            // system DNS and clears the host map.
                            enableByServer = config.httpdns_switch;

                            if (enableByServer) {
                                AppPingHelper.getInstance().start(config);
                            }

                        }
                    }
                }
                // Rescheduling happens whatever the body held, including an empty or unparsable
                // one.
                sRefreshHandler.removeMessages(MSG_REFRESH);
                sRefreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, refreshTime * 1000);
            }
        });
    }

    private void stopRefreshConfig() {
        // This only cancels the pending message. A request already in flight still reaches its
        // callback and posts a new MSG_REFRESH, which the handler then checks against the switch
        // and the foreground state.
        sRefreshHandler.removeMessages(MSG_REFRESH);
    }

    public boolean enableFromServer() {
        return enableByServer;
    }

    public void init(Application application, OkHttpClient client, UrlFactory urlFactory) {
        this.okHttpClient = client;
        this.urlFactory = urlFactory;
        AppStatusHelper.attach(application, new AppStatusHelper.AppStatusChangedListener() {
            @Override
            public void onChanged(boolean foreground) {
                if (foreground)
                    startRefreshConfig();
                else
                    stopRefreshConfig();
            }
        });
    }

    public boolean isEnableDNS() {
        return enableByUser;
    }

    /**
     * Turning the switch on fetches immediately, without checking the foreground state.
     */
    public void setEnable(boolean enable) {
        enableByUser = enable;
        if (enableByUser)
            startRefreshConfig();
        else
            stopRefreshConfig();
    }

}
