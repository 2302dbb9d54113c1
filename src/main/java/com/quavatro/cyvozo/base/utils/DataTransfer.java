/*
 * Holds values in one process-wide static map keyed by name, so one caller can store an object
 * with openAndSet and another can take it once with getAndClose, which removes it. Every method
 * locks on the map itself, so calls from different threads never interleave, and snapshot copies
 * the entries under that lock.
 */
package com.quavatro.cyvozo.base.utils;

import android.util.ArrayMap;

import java.util.Map;

public class DataTransfer {

    public static final ArrayMap<String, Object> sDataCells = new ArrayMap();

    public static void clear() {
        synchronized (sDataCells) {
            sDataCells.clear();
        }
    }

    public static <T> T getAndClose(String name, T def) {
        synchronized (sDataCells) {
            if (!sDataCells.containsKey(name)) {
                return def;
            } else {
                Object data = sDataCells.remove(name);
                // A stored null counts as absent: the key is still removed and def is returned.
                // The cast is unchecked, so a wrong type surfaces only where the caller uses the
                // result.
                return null == data ? def : (T) data;
            }
        }
    }

    public static void openAndSet(String name, Object data) {
        synchronized (sDataCells) {
            sDataCells.put(name, data);
        }
    }

    public static int size() {
        synchronized (sDataCells) {
            return sDataCells.size();
        }
    }

    public static Map<String, Object> snapshot() {
        synchronized (sDataCells) {
            return new ArrayMap(sDataCells);
        }
    }

}
