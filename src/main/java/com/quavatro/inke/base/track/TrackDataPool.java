/*
 * Reuses TrackData objects through a pool capped at 100, counting acquires served from the pool
 * versus new allocations.
 */
package com.quavatro.inke.base.track;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

import java.util.concurrent.atomic.AtomicInteger;

public class TrackDataPool {
    public static final int MAX_POOL_SIZE = 100;
    public static final AtomicInteger hitCount = new AtomicInteger(0);
    public static final AtomicInteger missCount = new AtomicInteger(0);
    public static final Pool<TrackData> trackDataPool = new SimplePool<>(MAX_POOL_SIZE);

    public static TrackData obtainTrackData() {
        TrackData trackData = trackDataPool.acquire();
        if (trackData == null) {
            missCount.incrementAndGet();
            return new TrackData();
        }
        hitCount.incrementAndGet();
        return trackData;
    }

    public static void release(TrackData trackData) {
        if (trackData != null) {
            // Once the pool holds 100 objects, SimplePool does not keep further released
            // instances.
            trackDataPool.release(trackData);
        }
    }
}
