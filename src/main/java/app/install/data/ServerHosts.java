/*
 * Keeps three mutable static host settings, and each getter returns the assigned value or a
 * built-in default when that value is null or empty.
 */
package app.install.data;

import android.text.TextUtils;

public class ServerHosts {

    /**
     * api服务器地址
     */
    public static String apiHost;
    /**
     * 统计服务器地址
     */
    public static String statHost;
    /**
     * 链接域名，以英文竖杠分隔
     */
    public static String linkHosts;

    public static String getApiHost() {
        if (TextUtils.isEmpty(apiHost)) {
            return "api.openinstall.io";
        } else {
            return apiHost;
        }
    }

    public static String getStatHost() {
        if (TextUtils.isEmpty(statHost)) {
            return "stat.openinstall.io";
        } else {
            return statHost;
        }
    }

    /**
     * The result can hold several host names joined by a vertical bar, so callers have to split it
     * before use.
     */
    public static String getLinkHosts() {
        if (TextUtils.isEmpty(linkHosts)) {
            return "openinstall.io|openlink.cc";
        } else {
            return linkHosts;
        }
    }
}
