/*
 * Keeps at most one Connection for the process, creating it on the first start and discarding it
 * on stop. Every method is synchronized on the holder, so start, stop and getConnection never
 * interleave.
 */
package app.conn.session;

import java.util.Map;

import app.location.connection.ConnectionRegistry;
import app.types.unsigned.UInt64;
import net.renvatec.connection.subscribe.Subscriber;
import app.link.manager.ConnectionManager;

public class ConnectionHolder {
    public volatile Connection connection;

    public synchronized void start(UInt64 uid) {
        if (connection == null) {
            connection = ConnectionRegistry.createConnection(uid);
            Map<String, Subscriber> cache = ConnectionManager.getInstance().getSubscribers();
            // Only when the connection is first created does every cached subscriber subscribe
            // again; later start calls only call connect.
            if (cache != null && cache.size() > 0) {
                for (Subscriber subscriber : cache.values()) {
                    subscriber.subscribe();
                }
            }
        }
        connection.connect("process start");
    }

    public synchronized void stop() {
        if (connection != null) {
            connection.shutdown();
        }
        // Subscribers are cleared even when there is no connection, so the next start has nothing
        // to resubscribe.
        ConnectionManager.getInstance().getSubscribers().clear();
        connection = null;
    }

    public synchronized Connection getConnection() {
        return connection;
    }
}
