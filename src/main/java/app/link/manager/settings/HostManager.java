/*
 * Keeps the server address list in the SharedPreferences file "connection" under the key
 * "Connection", with an in-memory copy that save replaces and load fills after its first non-empty
 * parse. updateHosts drops null or empty lists before saving, and getHosts returns whatever load
 * gives, which is null when nothing usable is stored. The static cache is created when the class
 * first loads, so ConnectionManager.getContext must already return the Application by then.
 */
package app.link.manager.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.model.address.ServerAddress;
import app.net.util.Logger;
import app.link.manager.ConnectionManager;

public class HostManager {
    private static final String TAG = "IpManager";
    /**
     * Built when HostManager first loads; getSharedPreferences is called on the result of
     * ConnectionManager.getContext, which is null before initSession.
     */
    public static final HostCache hostCache = new HostCache(ConnectionManager.getContext(),"Connection");
    /**
     * 更新 Connection 的地址
     */
    public static void updateHosts(final List<ServerAddress> hosts) {
        // A null or empty list leaves the stored hosts as they are.
        if (hosts == null || hosts.size() < 1) {
            return;
        }

        Logger.warn(TAG, "更新 host: " + hosts.toString());
        hostCache.save(hosts);
    }

    /**
     * 读取缓存的服务地址
     */
    public static List<ServerAddress> getHosts() {
        List<ServerAddress> hosts = hostCache.load();
        // Only logs; the null or empty list is still returned, and ipProvider turns it into null.
        if (hosts == null || hosts.size() < 1) {
            Logger.debug(TAG, "用户链接地址为空，重新请求地址");
        }
        return hosts;
    }

    public static class HostCache {
        public final SharedPreferences prefs;
        public List<ServerAddress> cachedHosts;
        public String cacheKey;

        /**
         * 构造Host缓存，用于存储Host
         *
         * @param context  上下文
         */
        public HostCache(Context context, String serviceName) {
            // The file name is fixed, and serviceName is used only as the key inside it.
            this.prefs = context.getSharedPreferences("connection",
                    Context.MODE_PRIVATE);
            this.cacheKey = serviceName;
        }

        /**
         * 缓存HOST，先写入SharedPreferences，再替换内存中的缓存
         *
         * @param hosts 缓存的HOSTS列表，以分号分隔保存
         */
        public void save(List<ServerAddress> hosts) {
            // Each address is written as its toString followed by ';', and load expects each piece
            // to be a host and a port separated by one ':'.
            StringBuilder sb = new StringBuilder();
            for (ServerAddress s : hosts) {
                sb.append(s.toString()).append(";");
            }
            String strHost = sb.toString();
            String currentCachedHost = prefs.getString(cacheKey, "");
            // An unchanged string returns before the memory cache is touched, so the list held in
            // memory stays the one read or saved earlier.
            if (currentCachedHost.equals(strHost)) {
                return;
            }
            // apply makes the new string visible to getString at once and writes it to disk in the
            // background.
            prefs.edit().putString(cacheKey, strHost).apply();
            // 在内存中替换HOST缓存
            synchronized (this) {
                cachedHosts = hosts;
            }
        }


        public List<ServerAddress> load() {
            synchronized (this) {
                // Returns the same list object that save or an earlier load stored.
                if (cachedHosts != null) {
                    return cachedHosts;
                }
            }
            List<ServerAddress> hosts = null;
            String hostsStr = prefs.getString(cacheKey, "");
            // For "a:80;b:443;" the split gives "a:80" and "b:443"; empty pieces are skipped
            // below.
            String[] hostPorts = hostsStr.split(";");
            for (String hp : hostPorts) {
                if (!TextUtils.isEmpty(hp)) {
                    String[] split = hp.split(":");
                    // Pieces with no ':' or with more than one are dropped.
                    if (split.length != 2) {
                        continue;
                    }
                    if (hosts == null) {
                        hosts = new ArrayList<>();
                    }
                    // A non-numeric port makes parseInt throw NumberFormatException out of load.
                    int port = Integer.parseInt(split[1]);
                    hosts.add(new ServerAddress(split[0], port));
                }
            }
            synchronized (this) {
                // Only a non-empty result is cached, so an empty store is parsed again on every
                // call. A list that save put in meanwhile is newer and stays.
                if (cachedHosts == null && hosts != null && hosts.size() > 0) {
                    cachedHosts = hosts;
                }
            }
            // null when no piece parsed.
            return hosts;
        }
    }
}
