package app.conn.strategy;

import case_.if_.do_.for__2;
import case_.if_.for_.int__2;

import app.conn.session.Connection;

/**
 * Implementations pick servers from the context and report outcomes through its notify callbacks.
 */
public interface ConnectStrategy {
    /**
     * connect
     */
    void connect(for__2 connector, Connection context);

    /**
     * get actived channel
     */
    int__2 getActiveChannel();

    /**
     * is connecting ?
     */
    boolean isConnecting();

    /**
     * cancel connect
     */
    void cancel();
}
