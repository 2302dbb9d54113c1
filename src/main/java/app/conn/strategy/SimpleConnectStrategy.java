package app.conn.strategy;

import case_.if_.do_.for__2;
import case_.if_.for_.else__2;
import case_.if_.for_.int__2;

import app.conn2.ConnectException2;
import app.model.address.ServerAddress;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.conn.session.Connection;

/**
 * Connects to a single server picked from the context.
 */
public class SimpleConnectStrategy implements ConnectStrategy {
    public else__2 connection;

    @Override
    public void connect(for__2 connector, Connection context) {
        long start = CommonUtils.elapsedRealtime();
        context.notifyConnectStart();
        if (!CommonUtils.isNetworkAvailable()) {
            Logger.warn("SimpleConnectStrategy", "网络未连接");
            context.notifyConnectFailed(new ConnectException2.NoNetworkException(), 0);
            return;
        }
        ServerAddress address = context.pickServer();
        if (!ServerAddress.isValid(address)) {
            context.notifyConnectFailed(new ConnectException2.MessageException("host invalid"), 0);
            return;
        }
        // Each attempt ends in exactly one of success, cancellation or failure, with the duration
        // measured from start.
        else__2 future = connector.do__17(address.host, address.port).do__4((cf) -> {
            long duration = CommonUtils.elapsedRealtime() - start;
            if (cf.isSuccess()) {
                context.notifyConnectSuccess(address, duration);
            } else if (cf.isCancelled()) {
                context.notifyConnectCanceled(address, duration);
            } else {
                context.notifyConnectFailed(cf.do__5(), duration);
            }
        });
        // Set under the same lock that isConnecting and cancel hold.
        synchronized (SimpleConnectStrategy.this) {
            connection = future;
        }
    }

    @Override
    public int__2 getActiveChannel() {
        return class_.do_.do_.int__2.for__5(connection)
                .do__7(else__2::break__3)
                .do__6(int__2::isActive)
                .do__9(() -> null);
    }

    @Override
    public synchronized boolean isConnecting() {
        return connection != null && !connection.isDone();
    }

    @Override
    public synchronized void cancel() {
        // Only a pending attempt is cancelled, but the channel is closed either way.
        if (connection != null) {
            if (!connection.isDone()) {
                connection.cancel(true);
            }
            CommonUtils.closeChannel(connection, "SimpleConnectStrategy");
        }
    }
}
