/*
 * Drives the login exchange for one connection: doLogin sends the login request and arms a
 * timeout. The login reply, matched by command code in onChannelRead, cancels the timeout and
 * either stores the gid from the reply or retries through the backoff runner. Every processed
 * reply fires a LoginResultEvent with its elapsed time. A server-reboot result code seen on any
 * other message marks the next login as a reload.
 */
package net.renvatec.connection.login;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.location.connection.ConnectionRegistry;
import app.conn.ConnectListener;
import app.conn.InkeProtocol;
import net.renvatec.codes.MessageCodes;
import net.renvatec.codes.ReplyCodes;
import app.schedule.backoff.BackoffRunner;
import app.schedule.backoff.DelayedTask;
import app.schedule.backoff.TimeoutEvent;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.conn.session.Connection;

public class LoginHandler implements ConnectListener {

    public final Connection conn;
    public final BackoffRunner backoff = new BackoffRunner(400, 1.5F, 2000);
    public final DelayedTask timeoutTask = new DelayedTask(ConnectionRegistry.getExecutor(), ConnectionRegistry.getLoginTimeout(), TimeUnit.MILLISECONDS);
    public volatile long loginStartTime = CommonUtils.elapsedRealtime();
    public volatile boolean needReload = false;

    public volatile boolean ignoreResponse = false;

    public LoginHandler(Connection conn) {
        this.conn = conn;
    }

    public final void scheduleLogin() {
        backoff.runWithBackoff(ConnectionRegistry.getExecutor(), this::doLogin);
    }

    public void doLogin() {
        ignoreResponse = false;
        // Start time of the current attempt; handleLoginResponse subtracts it to report the cost.
        loginStartTime = CommonUtils.elapsedRealtime();
        JSONObject message = ConnectionRegistry.getAtomInfo();
        // The reload flag is consumed by exactly one login request after a server-reboot code was
        // seen.
        if (needReload) {
            markReload(message);
            needReload = false;
        }
        conn.send(MessageCodes.login, message, new Connection.SendCallback() {
            @Override
            public void onSuccess() {
                Logger.warn("Login", "login send success");
            }

            @Override
            public void onFail(final int errorCode, final Throwable throwable) {
                Logger.error("Login", "login send failed", throwable);
            }
        });
        // Cancelled by handleLoginResponse. If no reply arrives within the login timeout, a
        // TimeoutEvent of type 1 carrying that delay is fired.
        timeoutTask.schedule(() -> {
            TimeoutEvent event = new TimeoutEvent(1, timeoutTask.getDelayMillis());
            conn.fireUserEvent(event);
        });
    }

    @Override
    public void onChannelRead(InkeProtocol message) {
        if (MessageCodes.login.equals(message.cmd)) {
            handleLoginResponse(message);
            return;
        }

        if (message.rescode.equals(ReplyCodes.serverReboot)) {
            needReload = true;
        }
    }

    @Override
    public void onShutdown() {
        // Cancels both a queued retry and the armed timeout, so neither fires after shutdown.
        backoff.cancelPending();
        timeoutTask.cancel();
    }

    public final void handleLoginResponse(InkeProtocol rawResp) {
        Logger.warn("Login", "login response: " + rawResp);

        if (ignoreResponse) {
            ignoreResponse = false;
            return;
        }

        // Any processed reply ends the attempt: the backoff state is reset and the pending timeout
        // is cancelled before deciding whether to retry.
        backoff.reset();
        timeoutTask.cancel();

        // Only replies that CommonUtils.isSpecialType accepts yield a gid; any other reply
        // schedules another login through the backoff runner.
        if (CommonUtils.isSpecialType(rawResp)) {
            requestGid(rawResp);
        } else {
            Logger.debug("Login", "login failed, reLogin");
            scheduleLogin();
        }

        final long cost = CommonUtils.elapsedRealtime() - loginStartTime;
        // success depends only on the result code equalling ReplyCodes.zeroCodeAlt, which is a
        // separate check from the one that chooses between gid and retry.
        conn.fireUserEvent(new LoginResultEvent(ReplyCodes.zeroCodeAlt.equals(rawResp.rescode),
                rawResp.rescode,
                cost));
    }

    public final void markReload(JSONObject message) {
        try {
            message.put("is_reload", true);
        } catch (JSONException e) {
            // Converts the checked JSONException into an unchecked one, so callers need no
            // handler.
            throw new RuntimeException("impossible", e);
        }
    }

    public final void requestGid(InkeProtocol rawResp) {
        CommonUtils.parseJsonMessages(rawResp.text, message -> {
            final String gid = message.optString("gid");
            Logger.warn("Login", "login result, gid: " + gid + ", retCode: " + message.optInt("retcode"));
            conn.setGid(gid);
        });
    }

    @Override
    public void onChannelInActive() {}
}
