/*
 * Pooled carrier that pairs an event name with its JSON payload. obtain reuses an instance from a
 * pool of capacity 10 or creates a new one when the pool is empty.
 */
package com.obronix.common.newconnection.api;

import common.util.pool.ObjectPool;
import common.util.pool.SimpleObjectPool;

import org.json.JSONObject;

public class ConnMessage {

    public static final ObjectPool<ConnMessage> pool = new SimpleObjectPool<>(10);
    public String event;
    public JSONObject data;

    public static ConnMessage obtain(final String event, final JSONObject data) {
        ConnMessage cached = pool.acquire();

        if (cached == null) {
            cached = new ConnMessage();
        }

        cached.event = event;
        cached.data = data;

        return cached;
    }

    /**
     * Clears both fields so the pool holds no payload references.
     */
    public void release() {
        event = null;
        data = null;

        pool.release(this);
    }
}
