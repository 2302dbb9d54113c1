/*
 * Completion listener attached to one connect future of a parallel attempt. It carries that
 * attempt's address and future, plus the state shared by all attempts of the same connect call.
 * When the future finishes, it hands everything to ParallelConnectStrategy.onAttemptDone.
 */
package app.conn.strategy;

import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.GenericFutureListener;
import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.address.ServerAddress;
import app.conn.session.Connection;

public final class ParallelAttemptListener implements GenericFutureListener<Future<Void>> {
    private final ParallelConnectStrategy strategy;
    /**
     * Shared across attempts and set once by the first success, so any later success hands its own
     * future to closeChannel.
     */
    private final AtomicBoolean finished;
    private final ServerAddress address;
    private final List attempts;
    private final ChannelFuture connection;
    private final Connection context;
    private final long startTime;
    /**
     * Shared count and cause list of failed attempts; failure is reported once the count reaches
     * totalAttempts.
     */
    private final AtomicInteger failureCount;
    private final List failures;
    private final int totalAttempts;

    public ParallelAttemptListener(ParallelConnectStrategy strategy,
                                    AtomicBoolean finished,
                                    ServerAddress address,
                                    List attempts,
                                    ChannelFuture connection,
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

    @Override
    public final void operationComplete(Future<Void> result) {
        // Runs on any completion, including cancellation, so cancelled attempts arrive here as
        // failures.
        strategy.onAttemptDone(finished, address, attempts, connection, context, startTime, failureCount, failures, totalAttempts, result);
    }
}
