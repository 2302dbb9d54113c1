package app.conn.strategy;

import case_.if_.for_.else__2;
import case_.if_.try_.short_.catch__2;
import case_.if_.try_.short_.void__2;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.address.ServerAddress;
import app.conn.session.Connection;

/**
 * Forwards the completion of one parallel attempt to its strategy. The finished flag, attempts
 * list, failure count and failures list are shared by all attempts of one connect call. The
 * address and connection belong to this attempt alone.
 */
public final class ParallelAttemptListener implements catch__2 {
    private final ParallelConnectStrategy strategy;
    private final AtomicBoolean finished;
    private final ServerAddress address;
    private final List attempts;
    private final else__2 connection;
    private final Connection context;
    private final long startTime;
    private final AtomicInteger failureCount;
    private final List failures;
    private final int totalAttempts;

    public ParallelAttemptListener(ParallelConnectStrategy strategy,
                                    AtomicBoolean finished,
                                    ServerAddress address,
                                    List attempts,
                                    else__2 connection,
                                    Connection context,
                                    long startTime,
                                    AtomicInteger failureCount,
                                    List failures,
                                    int totalAttempts) {
        this.strategy = strategy;
        this.finished = finished;
        this.address = address;
        this.attempts = attempts;
        this.connection = connection;
        this.context = context;
        this.startTime = startTime;
        this.failureCount = failureCount;
        this.failures = failures;
        this.totalAttempts = totalAttempts;
    }

    /**
     * The result is passed last, after the captured state, matching onAttemptDone's parameter
     * order.
     */
    @Override
    public final void do__4(void__2 result) {
        strategy.onAttemptDone(finished, address, attempts, connection, context, startTime, failureCount, failures, totalAttempts, result);
    }
}
