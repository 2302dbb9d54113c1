/*
 * Buffers network log entries in one shared list and reports them in batches. The first entry
 * added to an empty list stamps the start time. When the list reaches the limit, the whole list is
 * serialized to JSON and the end time is stamped. The batch is sent as a "moni_network" quality
 * event only when a tracker config exists, but the list is cleared either way.
 */
package com.quavatro.cyvozo.network.quality.track;

import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.tracker.Trackers;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkLogManager {
    public CopyOnWriteArrayList<NetworkLogModel> networkLogList = new CopyOnWriteArrayList<>();
    public static final int mLimit = 30;
    public TrackMoniNetwork trackMoniNetwork = new TrackMoniNetwork();


    public static final NetworkLogManager sInstance = new NetworkLogManager();

    public static NetworkLogManager getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so that the add, the size check and the clear act as one step for each call.
     * With a limit of 30, the 30th add sends and clears the list, and the 31st add lands in an
     * empty list and resets start_time.
     */
    public synchronized void addNetworkLogModel(NetworkLogModel module) {

        networkLogList.add(module);

        // 所有队列中加入第一条数据的时候，save start_time
        if (networkLogList.size() <= 1) {
            trackMoniNetwork.start_time = String.valueOf(System.currentTimeMillis());
        }
        else if(networkLogList.size() >= mLimit){
            CopyOnWriteArrayList<NetworkLogModel> networkLogs = NetworkLogManager.getInstance().getNetworkLogList();
            if (networkLogs != null) {
                trackMoniNetwork.net_infos = Jsons.toJson(networkLogs);

                trackMoniNetwork.end_time = String.valueOf(System.currentTimeMillis());

                if (Trackers.getInstance().getTrackerConfig() != null) {
                    Trackers.getInstance().sendTrackData(trackMoniNetwork, "moni_network", "quality");
                }
            }
            networkLogList.clear();
        }
    }

    public CopyOnWriteArrayList<NetworkLogModel> getNetworkLogList() {
        return networkLogList;
    }
}
