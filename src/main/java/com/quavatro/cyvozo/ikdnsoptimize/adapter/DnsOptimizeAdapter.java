/*
 * Wraps InKeDnsOptimize.build and registers a ping listener on AppPingHelper. The listener
 * collects each host, IP and srtt reported by onPing. When onComplete fires, it sends the
 * collected results as one "ping_result" tracking event and then empties the batch for the next
 * round. setEnable passes straight through to InKeDnsOptimize.
 */
package com.quavatro.cyvozo.ikdnsoptimize.adapter;

import android.app.Application;

import com.quavatro.cyvozo.ikdnsoptimize.InKeDnsOptimize;
import com.quavatro.cyvozo.ikdnsoptimize.adapter.track.TrackPingResult;
import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.ikdnsoptimize.core.OnPingListener;
import com.quavatro.cyvozo.ikdnsoptimize.core.UrlFactory;
import com.quavatro.cyvozo.tracker.Trackers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

public class DnsOptimizeAdapter {


    public static OkHttpClient build(Application application, OkHttpClient.Builder hb, UrlFactory urlFactory) {
        final OkHttpClient client = InKeDnsOptimize.build(application, hb, urlFactory);
        AppPingHelper.getInstance().setOnPingListener(new OnPingListener() {
            // CopyOnWriteArrayList lets onPing keep adding entries while onComplete copies the
            // list, without a ConcurrentModificationException.
            public List<TrackPingResult.Info> infos = new CopyOnWriteArrayList<>();

            @Override
            public void onPing(String host, String ip, int srtt) {
                // srtt is stored as its decimal text, so 42 becomes "42".
                infos.add(new TrackPingResult.Info(host, ip, String.valueOf(srtt)));
            }

            @Override
            public void onComplete() {
                TrackPingResult result = new TrackPingResult();
                // The event gets its own copy of the entries, so clearing the batch afterwards
                // does not empty the event.
                result.infos.addAll(infos);
                Trackers.getInstance().sendTrackData(result, "ping_result", "quality", false);
                infos.clear();
            }

        });
        return client;
    }

    public static void setEnable(boolean enable) {
        InKeDnsOptimize.setEnable(enable);
    }

}
