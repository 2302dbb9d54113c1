/*
 * Sends a heartbeat request on a fixed schedule while the connection is up, and turns each
 * heartbeat reply into a HeartbeatEvent carrying the measured round trip. The connection's start
 * and shutdown callbacks start and stop the periodic task. The send callback and the read callback
 * share lastSendTime.
 */
package net.renvatec.connection.heartbeat;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.wellara.conn.core.uint.UInt16;

import app.location.connection.ConnectionRegistry;
import app.conn.ConnectListener;
import app.conn.InkeProtocol;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.conn.session.Connection;

public class HeartbeatSender implements ConnectListener {

    public final Connection conn;
    public final long intervalSeconds;
    public final UInt16 heartbeatCode;

    public volatile ScheduledFuture<?> heartbeatFuture;

    /**
     * Set at construction, so a reply that arrives before any successful send is measured from
     * creation; volatile so the value written by the send callback is visible to onChannelRead.
     */
    public volatile long lastSendTime = CommonUtils.elapsedRealtime();

    public HeartbeatSender(Connection connection,
                           long intervalSeconds,
                           UInt16 heartbeatCode) {
        this.conn = connection;
        this.intervalSeconds = intervalSeconds;
        this.heartbeatCode = heartbeatCode;
    }

    @Override
    public void onChannelRead(InkeProtocol message) {
        if (message.cmd.equals(heartbeatCode)) {
            Logger.info("Heartbeat", "接收到心跳回包: " + message.rescode);
            // For example, a send confirmed at 10000 and a reply read at 10120 give an rtt of 120,
            // in the units of elapsedRealtime.
            conn.fireUserEvent(new HeartbeatEvent(CommonUtils.elapsedRealtime() - lastSendTime));
        }
    }

    public final synchronized void stop() {
        Logger.info("Heartbeat", "stop heartbeat, conn:" + conn);
        if (heartbeatFuture != null) {
            // Cancels with interruption; clearing the field lets a later start() schedule again.
            heartbeatFuture.cancel(true);
            heartbeatFuture = null;
        }
    }

    public final synchronized void start() {
        // A second start while a task is scheduled is ignored, so repeated connect starts do not
        // stack heartbeats.
        if (heartbeatFuture != null) {
            return;
        }
        heartbeatFuture = ConnectionRegistry.getExecutor().scheduleAtFixedRate(this::sendHeartbeat,
                2,
                intervalSeconds,
                TimeUnit.SECONDS);
    }

    @Override
    public void onConnectStart() {
        start();
    }

    @Override
    public void onShutdown() {
        stop();
    }

    public final void sendHeartbeat() {
        Logger.warn("Heartbeat", "发送心跳, conn:" + conn);
        conn.writeRequest(conn.buildRequest(heartbeatCode),
                new Connection.SendCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.info("Heartbeat", "send heartbeat success");
                        lastSendTime = CommonUtils.elapsedRealtime();
                    }

                    @Override
                    public void onFail(int errorCode, Throwable throwable) {
                        Logger.error("Heartbeat", "send heartbeat failed, code: " + errorCode, throwable);
                    }
                });
    }
}
