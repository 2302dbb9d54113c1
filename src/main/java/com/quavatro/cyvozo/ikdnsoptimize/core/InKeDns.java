/*
 * Resolves hosts for OkHttp. While both the server switch and the user switch are on, a host found
 * in AppPingHelper's map resolves to that one mapped IP; every other case uses system DNS.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

public class InKeDns implements Dns {

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        Map<String, String> ipMapping = AppPingHelper.getInstance().getHostIpMap();
        DnsConfigHelper helper = DnsConfigHelper.getInstance();

        if (helper.enableFromServer() && helper.isEnableDNS()) {
            // A missing or empty mapping falls through to the system lookup.
            String ip = ipMapping.get(host);
            if (!TextUtils.isEmpty(ip))
                return Collections.singletonList(InetAddress.getByName(ip));
            return SYSTEM.lookup(host);
        }

        // While disabled, each lookup empties the map that AppPingHelper returned.
        ipMapping.clear();
        return SYSTEM.lookup(host);
    }
}
