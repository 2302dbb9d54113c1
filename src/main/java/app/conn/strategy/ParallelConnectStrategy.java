/*
 * Opens channels to several server addresses at once and keeps the first that succeeds. connect
 * picks up to MAX_CONNECTIONS distinct valid addresses, starts one connect per address and
 * attaches a ParallelAttemptListener to each. Those listeners share one finished flag, failure
 * counter and cause list, and call back into onAttemptDone. The first success cancels pending
 * attempts and hands the rest to closeChannel; failure is reported only after every attempt has
 * failed.
 */
package app.conn.strategy;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.Channel;
import io.netty.util.concurrent.Future;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.conn.ConnectException;
import app.model.address.ServerAddress;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.conn.session.Connection;

public class ParallelConnectStrategy implements ConnectStrategy {
    /**
     * Number of pickServer calls per connect, which caps the attempts; fewer run when picks repeat
     * or are invalid.
     */
    public volatile static int MAX_CONNECTIONS = 4;

    /**
     * Replaced wholesale at the end of each connect; volatile so that getActiveChannel, which is
     * not synchronized, reads the latest list.
     */
    public volatile List<ChannelFuture> connections = Collections.emptyList();

    /**
     * Duplicates collapse in the set, so pickServer returning A, B, A and an invalid address gives
     * {A, B} and two attempts.
     */
    public final Set<ServerAddress> selectAddresses(Connection context) {
        Set<ServerAddress> result = new HashSet<>();
        for (int i = 0; i < MAX_CONNECTIONS; i++) {
            ServerAddress address = context.pickServer();
            if (ServerAddress.isValid(address)) {
                result.add(address);
            }
        }
        return result;
    }

    @Override
    public Channel getActiveChannel() {
        for (ChannelFuture cf : this.connections) {
            if (cf.channel() != null && cf.channel().isActive()) {
                return cf.channel();
            }
        }
        return null;
    }

    @Override
    public synchronized boolean isConnecting() {
        for (ChannelFuture cf : this.connections) {
            if (!cf.isDone()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void connect(Bootstrap connector, Connection context) {
        long start = CommonUtils.elapsedRealtime();
        context.notifyConnectStart();
        if (!CommonUtils.isNetworkAvailable()) {
            Logger.warn("ParallelConnectStrategy", "网络未连接");
            // Fails with zero duration before any address is picked.
            context.notifyConnectFailed(new ConnectException.NoNetworkException(), 0);
            return;
        }
        Set<ServerAddress> addresses = selectAddresses(context);
        if (addresses.isEmpty()) {
            context.notifyConnectFailed(new ConnectException.MessageException("address is empty"),
                    CommonUtils.elapsedRealtime() - start);
            return;
        }
        // Fixed before any attempt starts, since onAttemptDone compares the failure count against
        // it.
        final int attempts = addresses.size();
        AtomicBoolean finished = new AtomicBoolean(false);
        AtomicInteger failedAttempts = new AtomicInteger(0);
        List<String> causes = new ArrayList<>();
        List<ChannelFuture> cfs = new ArrayList<>();
        for (ServerAddress address : addresses) {
            Logger.warn("ParallelConnectStrategy",
                    "start connect -> " + address.host + ":" + address.port);
            ChannelFuture future = connector.connect(address.host, address.port);
            cfs.add(future);
            future.addListener(new ParallelAttemptListener(this, finished, address, cfs, future, context, start, failedAttempts, causes, attempts));
        }
        this.connections = cfs;
    }

    public void onAttemptDone(AtomicBoolean finished, ServerAddress address, List cfs, ChannelFuture future,
                              Connection context, long startTime, AtomicInteger failedAttempts, List causes,
                              int attempts, Future cf) {
        if (cf.isSuccess()) {
            if (finished.compareAndSet(false, true)) {
                Logger.warn("ParallelConnectStrategy",
                        "first connection is Success -> " + address.host + ":" + address.port);
                // Cancels still-pending attempts and passes every other future, including already
                // connected ones, to closeChannel.
                cancelOthers(cfs, future);
                context.notifyConnectSuccess(address, CommonUtils.elapsedRealtime() - startTime);
            } else {
                Logger.warn("ParallelConnectStrategy",
                        "some one has connect success earlier -> " + address.host + ":" + address.port);
                CommonUtils.closeChannel(future, "ParallelConnectStrategy");
            }
        } else {
            Logger.warn("ParallelConnectStrategy",
                    "connection fail -> " + address.host + ":" + address.port + " Cause " + failureReason(cf));
            // The lock keeps the count and cause list in step. Example: with three attempts, the
            // third failure makes actual 3 and reports all three causes; if any attempt succeeded,
            // at most two can fail, so no failure is reported.
            synchronized (ParallelConnectStrategy.this) {
                int actual = failedAttempts.incrementAndGet();
                causes.add(failureReason(cf));
                if (actual == attempts) {
                    context.notifyConnectFailed(new ConnectException(causes.toString()),
                            CommonUtils.elapsedRealtime() - startTime);
                }
            }
        }
    }

    public final String failureReason(Future<?> cf) {
        if (cf.isSuccess()) {
            return "success, impossible";
        }
        // Checked before cause so a cancelled attempt records "cancelled" rather than its
        // exception message.
        if (cf.isCancelled()) {
            return "cancelled";
        }
        Throwable t = cf.cause();
        if (t != null) {
            return t.getMessage();
        }
        return "unknown fail";
    }

    /**
     * A null excluding matches no future, so every attempt is cancelled if pending and then passed
     * to closeChannel.
     */
    public final void cancelOthers(List<ChannelFuture> all, ChannelFuture excluding) {
        for (ChannelFuture f : all) {
            if (f == excluding) {
                continue;
            }
            if (!f.isDone()) {
                f.cancel(true);
            }
            CommonUtils.closeChannel(f, "ParallelConnectStrategy");
        }
    }

    @Override
    public synchronized void cancel() {
        cancelOthers(connections, null);
    }
}
