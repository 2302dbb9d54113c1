/*
 * Gson-mapped body of the connection config reply: an error code and message, several timeouts,
 * the heartbeat interval, a server list and backup URIs. ConnConfigRefresher copies these values
 * into a ConnectionManager.ConnectionConfig, but only when single_ips is non-empty.
 */
package app.conn.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ConnConfigResponse implements Serializable {

    @SerializedName("dm_error")
    public int dm_error;

    @SerializedName("error_msg")
    public String error_msg;

    @SerializedName("uaconnect_timeout")
    public int connect_timeout;

    @SerializedName("heartbeat_interval")
    public int heartbeat_interval;

    @SerializedName("handshake_timeout")
    public int handshake_timeout;

    @SerializedName("ua_login_timeout")
    public int login_timeout;

    @SerializedName("subscribe_timeout")
    public int subscribe_timeout;

    @SerializedName("sa_backup_connect_timeout")
    public int backup_connect_timeout;

    @SerializedName("sa_backup_readtimeout")
    public int backup_read_timeout;

    /**
     * Each entry is a "host:port" string. The refresher splits it on ':' and drops any entry that
     * does not give exactly two parts.
     */
    @SerializedName("single_ips")
    public ArrayList<String> single_ips;

    /**
     * Copied as-is into ConnectionConfig.extraHeaders by the refresher.
     */
    @SerializedName("single_backup_uri")
    public String[] single_backup_uri;

    @Override
    public String toString() {
        // The array needs Arrays.toString to print its contents; the ArrayList already prints its
        // elements.
        return "ConnConfigResponse{" +
                "dm_error=" + dm_error +
                ", error_msg='" + error_msg + '\'' +
                ", connect_timeout=" + connect_timeout +
                ", heartbeat_interval=" + heartbeat_interval +
                ", handshake_timeout=" + handshake_timeout +
                ", login_timeout=" + login_timeout +
                ", subscribe_timeout=" + subscribe_timeout +
                ", backup_connect_timeout=" + backup_connect_timeout +
                ", backup_read_timeout=" + backup_read_timeout +
                ", single_ips=" + single_ips +
                ", single_backup_uri=" + Arrays.toString(single_backup_uri) +
                '}';
    }
}
