/*
 * Contract for opening a connection's channel: start a connect, return the channel once active,
 * tell whether an attempt is pending, and cancel it.
 */
package app.conn.strategy;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;

import app.conn.session.Connection;

public interface ConnectStrategy {
    /**
     * connect
     */
    void connect(Bootstrap connector, Connection context);

    /**
     * get actived channel
     */
    Channel getActiveChannel();

    /**
     * is connecting ?
     */
    boolean isConnecting();

    /**
     * cancel connect
     */
    void cancel();
}
