/*
 * Reconnects the connection assigned to the Reconnector by scheduling its connect on the
 * registry's executor through a BackoffRunner, which spaces repeated attempts by a growing delay.
 */
package app.conn.core.protocol.connector;

import app.location.connection.ConnectionRegistry;
import app.net.channel.Reconnector;
import app.schedule.backoff.BackoffRunner;

/**
 * Reconnects with a growing delay (initial ms, multiplier, maximum ms).
 */
public class BackoffReconnector extends Reconnector {

    public final BackoffRunner backoff;

    public BackoffReconnector(int initialDelay, float multiplier, int maxDelay) {
        backoff = new BackoffRunner(initialDelay, multiplier, maxDelay);
    }

    @Override
    public void reconnect(String reason) {
        // Read once so the scheduled task connects the connection current at this call, even if
        // setConnection replaces it before the delay ends.
        final app.conn.session.Connection conn = connection;
        backoff.runWithBackoff(ConnectionRegistry.getExecutor(), () -> conn.connect(reason));
    }
}
