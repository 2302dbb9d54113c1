package app.net.channel;

import app.conn.session.Connection;

/**
 * Brings a connection back after it broke; send takes the reason.
 */
public abstract class ConnectionBase {

    public volatile Connection connection;

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public abstract void send(String reason);
}
