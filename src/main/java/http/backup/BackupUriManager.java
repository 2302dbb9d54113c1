/*
 * Stores the list of HTTP backup URIs in SharedPreferences as one comma-joined string and hands
 * out one of them at random. UriStore keeps a volatile in-memory copy, filled on write or on the
 * first read, so later reads skip the preferences lookup.
 */
package http.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Random;

import app.net.util.Logger;
import app.link.manager.ConnectionManager;

/**
 * 设置http备用地址
 */
public class BackupUriManager {

    private static final String TAG = "HttpBackManager";

    /**
     * Built at class load from ConnectionManager's context, so that context must be available
     * before this class is first used.
     */
    public static final UriStore store = new UriStore(ConnectionManager.getContext(), "httpBack", "single_backup_uri");

    public static final Random random = new Random();

    /**
     * 设置http备用地址
     */
    public static void setUris(String[] hosts) {
        // Null or empty input keeps the stored list unchanged.
        if (hosts == null || hosts.length < 1) {
            return;
        }
        Logger.info(TAG, "HttpBackManager set -> " + Arrays.toString(hosts));
        store.setUris(hosts);
    }

    /**
     * 随机获取一个http备用地址, 没有时返回null
     */
    public static String getUri() {
        String[] hosts = store.getUris();
        if (hosts != null && hosts.length >= 1) {
            // Uniform pick: with 3 hosts, nextInt(3) yields index 0, 1 or 2, so a retry may hit
            // the same host again.
            final String uri = hosts[random.nextInt(hosts.length)];
            Logger.info(TAG, "HttpBackManager get -> " + uri);
            return uri;
        }
        return null;
    }

    public static class UriStore {
        public String key;
        public SharedPreferences prefs;
        public volatile String[] cachedUris;

        public UriStore(Context context, String name, String key) {
            // Mode 0 is Context.MODE_PRIVATE.
            this.prefs = context.getSharedPreferences(name, 0);
            this.key = key;
        }

        public void setUris(String[] uris) {
            // Joins the non-empty entries, each followed by a comma, so {"a", "", "b"} becomes
            // "a,b,"; all-empty input stores nothing.
            StringBuilder builder = new StringBuilder();
            for (String uri : uris) {
                if (!TextUtils.isEmpty(uri)) {
                    builder.append(uri).append(",");
                }
            }
            String value = builder.toString();
            if (TextUtils.isEmpty(value)) {
                return;
            }
            // An unchanged value skips both the write and the cache update.
            if (prefs.getString(key, "").equals(value)) {
                return;
            }
            prefs.edit().putString(key, value).apply();
            synchronized (this) {
                this.cachedUris = uris;
            }
        }

        public String[] getUris() {
            synchronized (this) {
                if (this.cachedUris != null) {
                    return this.cachedUris;
                }
            }
            final String uri = prefs.getString(key, null);
            if (TextUtils.isEmpty(uri)) {
                return null;
            }
            // split drops trailing empty strings, so "a,b," yields {"a", "b"}.
            String[] result = uri.split(",");
            synchronized (this) {
                this.cachedUris = result;
            }
            return result;
        }
    }
}
