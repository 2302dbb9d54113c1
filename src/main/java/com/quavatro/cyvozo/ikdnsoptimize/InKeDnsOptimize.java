/*
 * Installs InKeDns as the resolver on the caller's OkHttp builder and builds the client. It then
 * hands that same client and the URL factory to DnsConfigHelper, which uses them for its config
 * fetches.
 */
package com.quavatro.cyvozo.ikdnsoptimize;

import android.app.Application;

import com.quavatro.cyvozo.ikdnsoptimize.core.DnsConfigHelper;
import com.quavatro.cyvozo.ikdnsoptimize.core.InKeDns;
import com.quavatro.cyvozo.ikdnsoptimize.core.UrlFactory;

import okhttp3.OkHttpClient;

public class InKeDnsOptimize {

    public static OkHttpClient build(Application application, OkHttpClient.Builder hb, UrlFactory urlFactory) {
        hb.dns(new InKeDns());
        OkHttpClient client = hb.build();

        // init needs the finished client, so it can only run after build(). Config requests
        // therefore also resolve through InKeDns.
        DnsConfigHelper.getInstance().init(application, client, urlFactory);

        return client;
    }

    public static void setEnable(boolean enable) {
        DnsConfigHelper.getInstance().setEnable(enable);
    }

}
