/*
 * Immutable host and port pair used as a value: equality and hash use both fields, and toString
 * gives host:port.
 */
package app.model.address;

import android.text.TextUtils;

public class ServerAddress {

    public final String host;
    public final int    port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Valid means non-null, with a non-empty host and a positive port; a port of 0 or below fails.
     */
    public static boolean isValid(ServerAddress serverAddress) {
        if (serverAddress == null) {
            return false;
        }

        return !TextUtils.isEmpty(serverAddress.host)
                && serverAddress.port > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires the exact class, so a subclass instance never equals a ServerAddress.
        if (o == null || ServerAddress.class != o.getClass()) {
            return false;
        }

        ServerAddress address = (ServerAddress) o;

        return port == address.port
                       && (host != null ? host.equals(address.host)
                                   : address.host == null);
    }

    @Override
    public int hashCode() {
        // Combines the host hash with the port. A null host with port 80 gives 80.
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
