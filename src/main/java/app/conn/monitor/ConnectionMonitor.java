/*
 * Connection listener that logs each lifecycle event and keeps counters and timestamps for
 * diagnostics. Every method is synchronized on the monitor, so the counters change under one lock.
 * Times come from CommonUtils.elapsedRealtime. onConnectStart and onConnectSuccess record the
 * start and connected times, and onChannelActive records the active time. onChannelInActive,
 * onChannelRead and onShutdown log durations and totals derived from these values.
 */
package app.conn.monitor;

import app.conn.ConnectListener;
import app.conn.InkeProtocol;
import app.model.address.ServerAddress;
import net.renvatec.codes.ReplyCodes;
import app.net.util.CommonUtils;
import app.net.util.Logger;

public class ConnectionMonitor implements ConnectListener {
    public final String tag;

    public ConnectionMonitor(String tag) {
        this.tag = tag;
    }

    public int receiveMsgCount = 0;
    public int connectStartCount = 0;
    public int connectSuccessCount = 0;
    public int totalConnectCost = 0;
    /**
     * Holds -1 until the first start, so the first "cost since last connect" log shows the clock
     * reading plus one rather than a real gap.
     */
    public volatile long lastConnectStartTime = -1;
    public long lastActiveTime;
    /**
     * Zero until onConnectSuccess runs, so a message read earlier would be measured from zero.
     */
    public long connectedTime;

    @Override
    public synchronized void onChannelActive() {
        Logger.warn(tag, "onChannelActive() called");
        lastActiveTime = CommonUtils.elapsedRealtime();
    }

    @Override
    public synchronized void onChannelInActive() {
        Logger.warn(tag, "onChannelInActive() called");
        Logger.warn(tag, "active time: " + (CommonUtils.elapsedRealtime() - lastActiveTime) + ", receiveMsgCount: " + receiveMsgCount);
    }

    @Override
    public synchronized void onChannelRead(InkeProtocol msg) {
        // The counter is never reset, so only the first message in the monitor's whole life is
        // logged, not the first after each reconnect.
        if (++receiveMsgCount == 1) {
            long now = CommonUtils.elapsedRealtime();
            Logger.warn(tag, "receive first msg, cost since connected: " + (now - connectedTime) + ", cost since last active: " + (now - lastActiveTime));
        }

        // Messages whose rescode differs from ReplyCodes.zeroCodeAlt are only logged, at debug
        // level.
        if (!msg.rescode.equals(ReplyCodes.zeroCodeAlt)) {
            Logger.debug(tag, "收到resCode不成功的消息: "+msg);
        }
    }

    @Override
    public synchronized void onConnectCanceled(ServerAddress addr, long cost) {
        Logger.warn(tag, "onConnectCanceled() called with: addr = [" + addr + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onConnectFailed(Throwable cause, long cost) {
        Logger.warn(tag, "onConnectFailed() called with: cause = [" + cause + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onConnectStart() {
        // The gap is computed from the previous start before lastConnectStartTime is overwritten.
        Logger.warn(tag, "onConnectStart() called, cost since last connect: " + (CommonUtils.elapsedRealtime() - lastConnectStartTime));
        lastConnectStartTime = CommonUtils.elapsedRealtime();
        connectStartCount++;
    }

    @Override
    public synchronized void onConnectSuccess(ServerAddress addr, long cost) {
        Logger.warn(tag, "onConnectSuccess，addr: " + addr + ", cost: " + cost);
        connectedTime = CommonUtils.elapsedRealtime();
        connectSuccessCount++;
        // Sums the cost of successful connects only; cancelled and failed attempts add nothing.
        totalConnectCost += cost;
    }

    @Override
    public synchronized void onExceptionCaught(Throwable cause) {
        Logger.warn(tag, "onExceptionCaught() called with: cause = [" + cause + "]");
    }

    @Override
    public synchronized void onShutdown() {
        Logger.warn(tag, "onShutdown() called");
        // totalConnectTimes counts every started connect, whether it succeeded or not.
        Logger.warn(tag, "stat: total receiveMsgCount: " + receiveMsgCount + ", totalConnectTimes: " + connectStartCount + ", successConnectTimes: " + connectSuccessCount);
    }

    @Override
    public synchronized void onUserEvent(Object evt) {
        Logger.warn(tag, "onUserEvent() called with: evt = [" + evt + "]");
    }
}
