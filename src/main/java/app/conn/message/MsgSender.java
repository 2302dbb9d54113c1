/*
 * Sends an OutgoingRequest over the current connection and reports the outcome through the
 * request's callback. sendOnce stamps the id and registers a wildcard listener on the
 * MessageCenter before sending. It finishes on a matching reply, on a send failure (-2) or on a
 * timeout (-3), and a missing connection gives -1. sendWithRetry wraps the callback so that each
 * failure schedules another sendOnce on the ConnectionRegistry executor until retryTimes is used
 * up. send chooses between the two by the request's retryable flag.
 */
package app.conn.message;

import android.text.TextUtils;

import io.netty.util.concurrent.Future;

import app.location.connection.ConnectionRegistry;
import app.message.dispatch.MessageCenter;
import app.message.dispatch.MessageListener;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.conn.session.Connection;
import app.link.manager.ConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class MsgSender {

    /**
     * Stamps ids into outgoing requests and decides which incoming messages are their replies.
     */
    public final ResponseMatcher idFiller;

    public MsgSender() {
        this(JsonIdInjector.INSTANCE);
    }

    public MsgSender(ResponseMatcher idFiller) {
        this.idFiller = idFiller;
    }

    public final Cancelable sendOnce(final OutgoingRequest request) {
        Connection connection = ConnectionManager.getInstance().getConnectionHolder().getConnection();
        // With no live connection, the failure code -1 reaches the callback on the calling thread
        // before this method returns.
        if (connection == null) {
            request.callback.onFail(-1, null);
            return Cancelable.NOOP;
        }

        // With no id there is nothing to match a reply against, so no listener is registered and
        // only a send failure (-2) reaches the callback.
        if (TextUtils.isEmpty(request.msgId)) {
            Logger.debug("SendEx", "send msg without Id, but with callback. callback.onSuccess never will call");
            final Future sendFuture = connection.send(request.msgType, request.json, new Connection.SendCallback() {
                @Override
                public void onSuccess() {
                    Logger.debug("SendEx", "发送成功, msg: " + request.msgId);
                }

                @Override
                public void onFail(int resultCode, Throwable cause) {
                    request.callback.onFail(-2, cause);
                }
            });

            return Cancelable.of(() -> {
                if (sendFuture != null && !sendFuture.isDone()) {
                    sendFuture.cancel(true);
                }
            });
        }

        // Set only after the send, and only when a timeout is scheduled, but read by the listener,
        // which may run on another thread. It stays null when timeoutSeconds is 0 or less.
        final AtomicReference<ScheduledFuture> timeoutRef = new AtomicReference<>(null);
        final MessageCenter center = MessageCenter.getInstance();
        // Listens to every incoming message and completes the request once its reply arrives
        final MessageListener listener = new MessageListener() {

            @Override
            public void onNewMsg(JSONObject message) {
                if (MsgSender.this.idFiller.matches(request, message)) {
                    // Cancelling the pending timer keeps -3 from following a reply that has
                    // already been delivered.
                    ScheduledFuture timeout = timeoutRef.get();
                    if (timeout != null && !timeout.isDone()) {
                        timeout.cancel(true);
                    }
                    request.callback.onSuccess(message);
                    // Removing the route stops later messages with the same id from calling
                    // onSuccess again.
                    center.removeRoute(this);
                }
            }
        };
        // The wildcard route sees every incoming message until the reply arrives or the route is
        // removed. It is in place before the send, so a quick reply is not missed.
        center.addRoute("*", "*", listener);

        // The id is written into the JSON before the JSON is handed to the connection; with the
        // default matcher this needs a "b" object.
        idFiller.stampId(request, request.msgId);
        final Future sendFuture = connection.send(request.msgType, request.json, new Connection.SendCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("SendEx", "发送成功, msg: " + request.msgId);
            }

            @Override
            public void onFail(int resultCode, Throwable cause) {
                // The route goes first, so a reply to a retry with the same id is matched once.
                center.removeRoute(listener);
                request.callback.onFail(-2, cause);
            }
        });

        // With a null future no timeout is set up and the route goes, so neither onSuccess nor -3
        // can follow.
        if (sendFuture == null) {
            center.removeRoute(listener);
            return Cancelable.NOOP;
        }

        // A timeout of 0 schedules nothing, so the route stays until a reply arrives or the
        // returned handle removes it. With a timeout of 3, the check runs 3 seconds after the send
        // on the shared executor.
        if (request.timeoutSeconds > 0) {
            timeoutRef.set(ConnectionRegistry.getExecutor().schedule(() -> {
                // -3 is reported while the send is still pending or after it completed without a
                // reply; a failed send has already reported -2. The listener is removed either way.
                if (!sendFuture.isDone() || sendFuture.isSuccess()) {
                    sendFuture.cancel(true);
                    request.callback.onFail(-3, null);
                }
                center.removeRoute(listener);
            }, request.timeoutSeconds, TimeUnit.SECONDS));
        }

        // The action stops a pending send, drops the route and stops the timer.
        return Cancelable.of(() -> {
            if (!sendFuture.isDone()) {
                sendFuture.cancel(true);
            }
            center.removeRoute(listener);
            ScheduledFuture timeout = timeoutRef.get();
            if (timeout != null && !timeout.isDone()) {
                timeout.cancel(true);
            }
        });
    }

    /**
     * Requires a positive timeout, interval and retry count; with a zero timeout an attempt could
     * wait forever and never trigger a retry. It replaces callback on the passed request itself.
     */
    public final Cancelable sendWithRetry(final OutgoingRequest request) {
        CommonUtils.checkState(request.timeoutSeconds > 0);
        CommonUtils.checkArgument(request.retryIntervalSeconds > 0);
        CommonUtils.checkArgument(request.retryTimes > 0);

        // Shared by every attempt of this request, and counts failures of any code: -1, -2 or -3.
        AtomicInteger failCount = new AtomicInteger(0);
        // Collects the handle of each attempt and of each pending retry timer. Retries add to it
        // from the executor thread, so all additions go through addCancelable.
        List<Cancelable> cancelables = new ArrayList<>();
        SendCallback original = request.callback;

        // Wrap the caller's callback so that failures schedule another attempt until retries run out
        request.callback = new SendCallback() {
            @Override
            public void onSuccess(JSONObject resMsg) {
                original.onSuccess(resMsg);
            }

            @Override
            public void onFail(int resultCode, Throwable cause) {
                // With retryTimes 3, failures seen at counts 0, 1 and 2 each schedule a retry, and
                // the fourth failure (count 3) goes to the caller, so up to four sends are made.
                if (failCount.getAndIncrement() < request.retryTimes) {
                    ScheduledFuture<?> future = ConnectionRegistry.getExecutor().schedule(() -> {
                        // The retry resends the same request, with the same msgId and the wrapping
                        // callback, so its failure comes back here.
                        Cancelable cancelable = sendOnce(request);
                        addCancelable(cancelables, cancelable);
                    }, request.retryIntervalSeconds, TimeUnit.SECONDS);

                    // Registers a handle for the timer itself, so a retry that has not yet started
                    // can be stopped.
                    addCancelable(cancelables, Cancelable.of(() -> {
                        if (!future.isDone()) {
                            future.cancel(true);
                        }
                    }));

                } else {
                    original.onFail(resultCode, cause);
                }
            }
        };

        // The first attempt is sent at once. Its failure, even the synchronous -1 for a missing
        // connection, starts the retry chain.
        addCancelable(cancelables, sendOnce(request));

        return new Cancelable() {

        };
    }

    /**
     * Locks on this MsgSender, so every list that this sender passes in is guarded by the same
     * monitor.
     */
    public final void addCancelable(List<Cancelable> cancelables, Cancelable cancelable) {
        synchronized (this) {
            cancelables.add(cancelable);
        }
    }

    /**
     * Retryable requests go through sendWithRetry and its precondition checks; all others are sent
     * once.
     */
    public Cancelable send(final OutgoingRequest request) {
        if (request.retryable) {
            return sendWithRetry(request);
        } else {
            return sendOnce(request);
        }
    }
}
