/*
 * Connects to a single address chosen by the connection and reports the outcome to it once the
 * connect future completes. The outcome is success, cancellation or failure with its cause, each
 * with the time elapsed since connect began. The connection field holds the latest future and is
 * the state that getActiveChannel, isConnecting and cancel read under the object's lock.
 */
package app.conn.strategy;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.Channel;

import app.conn.ConnectException;
import app.model.address.ServerAddress;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.conn.session.Connection;

public class SimpleConnectStrategy implements ConnectStrategy {
    public ChannelFuture connection;

    @Override
    public void connect(Bootstrap connector, Connection context) {
        long start = CommonUtils.elapsedRealtime();
        context.notifyConnectStart();
        // Both early exits report zero duration and leave connection unchanged, so any previous
        // future stays in place.
        if (!CommonUtils.isNetworkAvailable()) {
            Logger.warn("SimpleConnectStrategy", "网络未连接");
            context.notifyConnectFailed(new ConnectException.NoNetworkException(), 0);
            return;
        }
        ServerAddress address = context.pickServer();
        if (!ServerAddress.isValid(address)) {
            context.notifyConnectFailed(new ConnectException.MessageException("host invalid"), 0);
            return;
        }
        // Set under the same lock that isConnecting, cancel and getActiveChannel hold, before the
        // channel can turn active and ask for it.
        ChannelFuture future;
        synchronized (SimpleConnectStrategy.this) {
            connection = future = connector.connect(address.host, address.port);
        }
        // Unlike the parallel strategy, a cancelled future is reported as canceled, not failed.
        future.addListener((cf) -> {
            long duration = CommonUtils.elapsedRealtime() - start;
            if (cf.isSuccess()) {
                context.notifyConnectSuccess(address, duration);
            } else if (cf.isCancelled()) {
                context.notifyConnectCanceled(address, duration);
            } else {
                context.notifyConnectFailed(cf.cause(), duration);
            }
        });
    }

    @Override
    public synchronized Channel getActiveChannel() {
        // Null when nothing has been started or the channel is not active, including before the
        // connect finishes.
        return java.util.Optional.ofNullable(connection)
                .map(ChannelFuture::channel)
                .filter(Channel::isActive)
                .orElseGet(() -> null);
    }

    @Override
    public synchronized boolean isConnecting() {
        return connection != null && !connection.isDone();
    }

    @Override
    public synchronized void cancel() {
        if (connection != null) {
            if (!connection.isDone()) {
                connection.cancel(true);
            }
            // closeChannel runs even when the future is already done, so an established connection
            // is passed to it too.
            CommonUtils.closeChannel(connection, "SimpleConnectStrategy");
        }
    }
}
