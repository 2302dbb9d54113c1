package com.quavatro.cyvozo.base.utils.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Supplier;
import com.quavatro.cyvozo.base.utils.GlobalContext;

/**
 * Typed values in the app's shared preferences. A store only names its key; the preferences are
 * looked up through GlobalContext when a value is read or written, so stores can be built before
 * the application context is set.
 */
public final class PreferenceStore {

    public static final String PREFERENCES_NAME = "cyvozo_preferences";

    public static final Supplier<SharedPreferences> PREFERENCES_SUPPLIER = () ->
            GlobalContext.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

    private PreferenceStore() {
    }

    public static BooleanStore ofBoolean(String key, boolean defaultValue) {
        return new BooleanStore(key, defaultValue);
    }

    public static StringStore ofString(String key, String defaultValue) {
        return new StringStore(key, defaultValue);
    }

    public static final class BooleanStore {
        private final String key;
        private final boolean defaultValue;

        BooleanStore(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean get() {
            return PREFERENCES_SUPPLIER.get().getBoolean(key, defaultValue);
        }

        public void set(boolean value) {
            PREFERENCES_SUPPLIER.get().edit().putBoolean(key, value).apply();
        }
    }

    public static final class StringStore {
        private final String key;
        private final String defaultValue;

        StringStore(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String get() {
            return PREFERENCES_SUPPLIER.get().getString(key, defaultValue);
        }

        public void set(String value) {
            PREFERENCES_SUPPLIER.get().edit().putString(key, value).apply();
        }
    }
}
