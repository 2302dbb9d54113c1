/*
 * Parses the stored JSON once and caches the model in memory. update writes the new JSON and then
 * swaps in the model. clear empties the store and drops the cache, so the next read parses again.
 */
package com.obronix.common.serviceinfo;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;

import java.util.Map;

/**
 * Service URLs by name, kept as JSON {"md5":"...","urls":{"NAME":"url or /path"}}; the store's
 * default is the built-in asset.
 */
public class ServiceInfoStore {

    private static final Gson GSON = new Gson();

    private final PreferenceStore.StringStore store;
    private volatile Model model;

    public ServiceInfoStore(PreferenceStore.StringStore store) {
        this.store = store;
    }

    /**
     * Malformed JSON or a null parse result falls back to an empty Model, so getUrl then returns
     * null and getMd5 returns "". Two threads can both parse on first use; either result is kept.
     */
    private Model model() {
        if (model == null) {
            Model read = null;
            try {
                read = GSON.fromJson(store.get(), Model.class);
            } catch (Exception ignored) {
            }
            model = read != null ? read : new Model();
        }
        return model;
    }

    public String getUrl(String name) {
        Map<String, String> urls = model().urls;
        // A missing urls map or an unknown name both give null.
        return urls == null ? null : urls.get(name);
    }

    public String getMd5() {
        String md5 = model().md5;
        return md5 == null ? "" : md5;
    }

    /**
     * Persists before replacing the cache, so memory matches what was saved.
     */
    public void update(Model newModel) {
        store.set(GSON.toJson(newModel));
        model = newModel;
    }

    public void clear() {
        // After this, the next read parses whatever store.get then returns.
        store.set(null);
        model = null;
    }

    public static class Model {
        public String md5;
        public Map<String, String> urls;
    }
}
