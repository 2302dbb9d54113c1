/*
 * Keeps one process-wide set of request parameters and publishes read-only snapshots of it.
 * Callers take a builder, queue key changes on it and call build, which merges them into the
 * shared map under its lock and replaces the volatile model with a copy; readers take getAtomModel
 * without locking. Keys are only added or overwritten, never removed, and keep the position they
 * had when first set.
 */
package com.quavatro.cyvozo.atom;

import android.app.Application;
import android.os.Build;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "atom": the common parameters (licence, channel, version, device, user...) every request
 * carries. A builder changes them; build() publishes a new model.
 */
public class AtomManager {

    private static final AtomManager INSTANCE = new AtomManager();

    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Starts empty, so getUid gives "" before any build.
     */
    private volatile AtomModel model = new AtomModel(new LinkedHashMap<>());

    public static AtomManager getInstance() {
        return INSTANCE;
    }

    /** Sets the device's own parameters. */
    public void initAtom(Application application) {
        // Builds straight away; for example SDK level 33 gives osversion "android_33".
        getAtomBuilder().set("ua", Build.MANUFACTURER + " " + Build.MODEL)
                .set("osversion", "android_" + Build.VERSION.SDK_INT)
                .set("pkg", application.getPackageName())
                .build();
    }

    public AtomBuilder getAtomBuilder() {
        return new AtomBuilder();
    }

    public AtomModel getAtomModel() {
        return model;
    }

    public class AtomBuilder {
        /**
         * Changes stay local to this builder until build; a builder that is never built has no
         * effect.
         */
        private final Map<String, String> changes = new LinkedHashMap<>();

        AtomBuilder set(String key, String value) {
            // Null is stored as "" so snapshots never hold null values.
            changes.put(key, value == null ? "" : value);
            return this;
        }

        public AtomBuilder setLc(String lc) {
            return set("lc", lc);
        }

        public AtomBuilder setCc(String cc) {
            return set("cc", cc);
        }

        public AtomBuilder setCv(String cv) {
            return set("cv", cv);
        }

        public AtomBuilder setProto(String proto) {
            return set("proto", proto);
        }

        public AtomBuilder setDevi(String devi) {
            return set("devi", devi);
        }

        public AtomBuilder setUidSid(String uid, String sid) {
            return set("uid", uid).set("sid", sid);
        }

        public AtomModel build() {
            // The lock keeps concurrent builds from interleaving their merges; the copy means a
            // published model does not change when later builds touch params.
            synchronized (params) {
                params.putAll(changes);
                model = new AtomModel(new LinkedHashMap<>(params));
            }
            return model;
        }
    }

    public static class AtomModel {
        private final Map<String, String> values;

        AtomModel(Map<String, String> values) {
            this.values = values;
        }

        public String getUid() {
            String uid = values.get("uid");
            return uid == null ? "" : uid;
        }

        /** A copy the caller may change. */
        public Map<String, String> toNewMap() {
            return new LinkedHashMap<>(values);
        }

        /**
         * Shares this model's map rather than copying it, unlike toNewMap.
         */
        public HttpParams toHttpParams() {
            return new HttpParams(values);
        }
    }

    public static class HttpParams {
        private final Map<String, String> values;

        HttpParams(Map<String, String> values) {
            this.values = values;
        }

        public JSONObject toJson() {
            return new JSONObject(values);
        }
    }
}
