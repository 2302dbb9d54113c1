package app.net.channel;

import app.conn.session.Connection;

/**
 * Brings a connection back after it broke; reconnect takes the reason.
 */
public abstract class Reconnector {

    public volatile Connection connection;

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public abstract void reconnect(String reason);
}
