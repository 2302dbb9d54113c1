/*
 * Runs the subscribe and unsubscribe exchanges for one subscribeId over the connection that
 * ConnectionManager currently holds. subscribe registers a BackupTask and a listener that sends a
 * subscribe request on each channel activation, using the resubscribe action after any disconnect.
 * unsubscribe removes those and adds a listener that resends the unsubscribe on each activation
 * until a successful reply, then removes itself. A send callback sets a flag and arms retryTimer.
 * A reply with the subscribe command is handled only while that flag is set: it clears the flag,
 * cancels the timer and fires a StateEvent with the elapsed time. When the timer expires first, it
 * clears the flag and fires a TimeoutEvent.
 */
package net.renvatec.connection.subscribe;

import com.wellara.conn.core.uint.UInt16;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.location.connection.ConnectionRegistry;
import app.conn.ConnectListener;
import app.conn.InkeProtocol;
import net.renvatec.codes.MessageCodes;
import app.schedule.backoff.DelayedTask;
import app.schedule.backoff.TimeoutEvent;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.conn.session.Connection;
import http.backup.model.UnsubscribeStartEvent;
import http.backup.model.SubscribeStartEvent;
import http.backup.model.StateEvent;
import http.backup.BackupTask;
import app.link.manager.ConnectionManager;

/**
 * Subscribes or unsubscribes one subscribeId over the current connection. Listeners resend on
 * channel activation, and retryTimer bounds the wait for a subscribe reply.
 */
public class Subscriber implements ConnectListener {

    /**
     * The three action codes are written as the first field of the request body, and they are the
     * only thing that tells the three requests apart.
     */
    public static final UInt16 SUBSCRIBE_ACTION = UInt16.ofInt(0x0100);
    public static final UInt16 UNSUBSCRIBE_ACTION = UInt16.ofInt(0x0200);
    public static final UInt16 RESUBSCRIBE_ACTION = UInt16.ofInt(0x0300);

    /**
     * identityHashCode makes the log tag unique per instance, so several subscribers on one
     * connection can be told apart in logs.
     */
    public final String tag = "Subscriber-" + System.identityHashCode(this);

    /**
     * One timer serves both the subscribe wait and the unsubscribe wait. Its delay is the registry
     * subscribe timeout in milliseconds.
     */
    public final DelayedTask retryTimer = new DelayedTask(ConnectionRegistry.getExecutor(), ConnectionRegistry.getSubscribeTimeout(),
            TimeUnit.MILLISECONDS);

    /**
     * Both references are kept so that unsubscribe can detach them from the connection.
     */
    public volatile BackupTask backupTask;
    public volatile ConnectListener subscribeListener;

    /**
     * Set true when a subscribe send succeeds and false on reply or timeout. It gates handling of
     * subscribe replies in the subscribe listener.
     */
    public volatile boolean subscribed;
    /**
     * Set true when an unsubscribe send succeeds and false on its reply or timeout. It gates
     * handling of replies in the unsubscribe listener.
     */
    public volatile boolean unsubscribing;
    public volatile String subscribeId;

    public Subscriber(String subscribeId) {
        this.subscribeId = subscribeId;
    }

    /**
     * This can return null, and then subscribe and unsubscribe return without doing anything.
     */
    public static Connection currentConnection() {
        final Connection conn = ConnectionManager.getInstance().getConnectionHolder().getConnection();
        return conn;
    }

    public void unsubscribe() {
        final Connection connection = currentConnection();
        if (connection == null) {
            return;
        }

        // Detaching the subscribe listener first stops it from handling replies and from
        // resubscribing on a later activation.
        if (subscribeListener != null) {
            connection.removeListener(subscribeListener);
            subscribeListener = null;
        }

        if (backupTask != null) {
            connection.removeListener(backupTask);
            backupTask.cancelSubscribe();
            backupTask = null;
        }

        // always unsubscribe
        connection.addListener(new ConnectListener() {

            // Set by the UnsubscribeStartEvent fired at the end of sendUnsubscribe. The StateEvent reports
            // elapsed time from this start mark.
            long startTime;

            @Override
            public void onUserEvent(Object event) {
                if (event instanceof UnsubscribeStartEvent) {
                    // start recording unsubscribe time
                    startTime = CommonUtils.elapsedRealtime();
                }
            }

            @Override
            public void onChannelActive() {
                performUnsubscribe(Subscriber.this, connection);
            }

            @Override
            public void onChannelRead(InkeProtocol message) {
                if (MessageCodes.subscribe.equals(message.cmd) && isUnsubscribing(Subscriber.this)) {

                    // The flag is cleared and the timer cancelled before anything else, so the
                    // pending timeout cannot also fire a TimeoutEvent for this reply.
                    setUnsubscribing(Subscriber.this, false);
                    getRetryTimer(Subscriber.this).cancel();

                    // The outcome comes from CommonUtils.isSpecialType. The StateEvent reports
                    // elapsed time measured from the mark set by UnsubscribeStartEvent.
                    boolean result = CommonUtils.isSpecialType(message);
                    connection.fireUserEvent(new StateEvent(UNSUBSCRIBE_ACTION, result, message.rescode,
                            CommonUtils.elapsedRealtime() - startTime, subscribeIdOf(Subscriber.this)));

                    if (result) {
                        Logger.warn(
                                getTag(Subscriber.this), "unSubscribe success" +
                                        ", subscribeID = " + subscribeIdOf(Subscriber.this)
                        );
                        connection.removeListener(this);
                    } else {
                        Logger.debug(
                                getTag(Subscriber.this),
                                String.format(Locale.US, "unSubscribe fail, back msg = %s", message)
                        );
                    }
                }
            }

            @Override
            public void onShutdown() {
                getRetryTimer(Subscriber.this).cancel();
            }
        });

        // When the connection is down, nothing is sent now; onChannelActive sends the request once
        // the channel comes up.
        if (connection.isConnected()) {
            sendUnsubscribe(connection);
        }
    }

    /**
     * On a successful write, the subscribed flag is set and the reply timeout is armed. SubscribeStartEvent
     * is the start mark read by the subscribe listener.
     */
    public final void sendSubscribe(final Connection connection, final UInt16 action) {
        Logger.warn(tag, String.format(Locale.US, "channel active, start subscribe, subscribeID = %s, action = %s",
                subscribeId, action));

        // The subscribed flag and the timeout are set only once the write succeeds. A failed write
        // only logs, so no timer runs and the subscribe is sent again on the next activation.
        connection.writeRequest(buildSubscribeMessage(connection, action, subscribeId), new Connection.SendCallback() {
            @Override
            public void onSuccess() {
                setSubscribed(Subscriber.this, true);

                Logger.warn(
                        getTag(Subscriber.this),
                        String.format(Locale.US, "subscribe send success, subscribeID = %s, action = %s",
                                subscribeIdOf(Subscriber.this), action)
                );

                getRetryTimer(Subscriber.this).schedule(new Runnable() {
                    @Override
                    public void run() {
                        setSubscribed(Subscriber.this, false);
                        Logger.debug(
                                getTag(Subscriber.this),
                                String.format(Locale.US, "subscribe timeout, subscribeID = %s, action = %s",
                                        subscribeIdOf(Subscriber.this), action)
                        );
                        // The event carries the timer's delay in milliseconds.
                        connection.fireUserEvent(new TimeoutEvent(
                                2,
                                getRetryTimer(Subscriber.this).getDelayMillis()
                        ));
                    }
                });
            }

            @Override
            public void onFail(int errCode, Throwable cause) {
                Logger.error(
                        getTag(Subscriber.this),
                        String.format(Locale.US, "subscribe send fail, subscribeID = %s, action = %s",
                                subscribeIdOf(Subscriber.this), action), cause
                );
            }
        });

        // in order to record subscribe time
        connection.fireUserEvent(new SubscribeStartEvent(subscribeId));
    }

    /**
     * Mirrors sendSubscribe but drives the unsubscribing flag, which the unsubscribe listener
     * checks before it handles a reply. It shares retryTimer with the subscribe path.
     */
    public final void sendUnsubscribe(final Connection connection) {
        Logger.warn(tag, String.format(Locale.US, "channel active, start unSubscribe, subscribeID = %s", subscribeId));

        connection.writeRequest(buildSubscribeMessage(connection, UNSUBSCRIBE_ACTION, subscribeId), new Connection.SendCallback() {
            @Override
            public void onSuccess() {
                setUnsubscribing(Subscriber.this, true);

                Logger.warn(
                        getTag(Subscriber.this),
                        String.format(Locale.US, "unSubscribe send success, subscribeID = %s", subscribeIdOf(Subscriber.this))
                );

                getRetryTimer(Subscriber.this).schedule(new Runnable() {
                    @Override
                    public void run() {
                        setUnsubscribing(Subscriber.this, false);
                        Logger.debug(
                                getTag(Subscriber.this),
                                String.format(Locale.US, "unSubscribe timeout, subscribeID = %s", subscribeIdOf(Subscriber.this))
                        );
                        connection.fireUserEvent(new TimeoutEvent(
                                2,
                                getRetryTimer(Subscriber.this).getDelayMillis()
                        ));
                    }
                });
            }

            @Override
            public void onFail(int errCode, Throwable cause) {
                Logger.error(getTag(Subscriber.this), String.format(Locale.US,
                        "unSubscribe send fail, subscribeID = %s", subscribeIdOf(Subscriber.this)), cause);
            }
        });

        // in order to record unsubscribe time
        connection.fireUserEvent(new UnsubscribeStartEvent(subscribeId));
    }

    /**
     * The command code is always subscribe; the action inside the body decides the request kind.
     * The topic is derived from subscribeId through forLiveId.
     */
    public InkeProtocol buildSubscribeMessage(Connection connection, UInt16 action, String subscribeId) {

        final InkeProtocol msg = connection.buildRequest(MessageCodes.subscribe);
        msg.body = SubscribeParams.encode(action, SubscribeParams.forLiveId(subscribeId));

        return msg;
    }

    public String getSubscribeId() {
        return subscribeId;
    }

    public void subscribe() {
        final Connection connection = currentConnection();
        if (connection == null) {
            return;
        }

        // BackupTask gets both the connection and this subscriber, and unsubscribe later cancels
        // it.
        connection.addListener(backupTask = new BackupTask(connection, this));

        connection.addListener(subscribeListener = new ConnectListener() {
            long startTime;

            UInt16 action = SUBSCRIBE_ACTION;
            // Once set, disconnected is never cleared, so after the first drop every later
            // activation uses RESUBSCRIBE_ACTION. The first activation uses SUBSCRIBE_ACTION.
            boolean disconnected;

            @Override
            public void onUserEvent(Object event) {
                if (event instanceof SubscribeStartEvent) {
                    // start recording subscribe time
                    startTime = CommonUtils.elapsedRealtime();
                }
            }

            @Override
            public void onChannelInActive() {
                disconnected = true;
            }

            @Override
            public void onChannelActive() {
                // action is kept in a field because the StateEvent reports the action of the
                // request this reply answers.
                action = disconnected ? RESUBSCRIBE_ACTION : SUBSCRIBE_ACTION;
                performSubscribe(Subscriber.this, connection, action);
            }

            @Override
            public void onChannelRead(InkeProtocol message) {
                if (MessageCodes.subscribe.equals(message.cmd) && isSubscribed(Subscriber.this)) {
                    setSubscribed(Subscriber.this, false);
                    getRetryTimer(Subscriber.this).cancel();

                    boolean result = CommonUtils.isSpecialType(message);
                    connection.fireUserEvent(new StateEvent(action, result, message.rescode,
                            CommonUtils.elapsedRealtime() - startTime, subscribeIdOf(Subscriber.this)));

                    // Unlike the unsubscribe listener, this one stays attached after success, so
                    // it can resubscribe after a reconnect.
                    if (result) {
                        Logger.warn(getTag(Subscriber.this), "subscribe success, prepared for business. Oh Ye!" +
                                ", subscribeID = " + subscribeIdOf(Subscriber.this));
                    } else {
                        Logger.debug(
                                getTag(Subscriber.this),
                                String.format(Locale.US, "subscribe fail, back msg = %s", message)
                        );
                    }
                }
            }

            @Override
            public void onShutdown() {
                getRetryTimer(Subscriber.this).cancel();
            }
        });

        // When not connected, the first send is left to backupTask.delaySubscribe and to
        // onChannelActive.
        if (connection.isConnected()) {
            sendSubscribe(connection, SUBSCRIBE_ACTION);
        } else {
            backupTask.delaySubscribe();
        }
    }

    /**
     * These static accessors let the anonymous listeners and callbacks read and change this
     * subscriber's state and call its send methods.
     */
    public static void performUnsubscribe(Subscriber subscriber, Connection connection) {
        subscriber.sendUnsubscribe(connection);
    }

    public static void performSubscribe(Subscriber subscriber, Connection connection, UInt16 action) {
        subscriber.sendSubscribe(connection, action);
    }

    public static String getTag(Subscriber subscriber) {
        return subscriber.tag;
    }

    public static boolean isSubscribed(Subscriber subscriber) {
        return subscriber.subscribed;
    }

    public static boolean isUnsubscribing(Subscriber subscriber) { return subscriber.unsubscribing; }

    public static String subscribeIdOf(Subscriber subscriber) {
        return subscriber.subscribeId;
    }

    public static DelayedTask getRetryTimer(Subscriber subscriber) {
        return subscriber.retryTimer;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setSubscribed(Subscriber subscriber, boolean subscribed) {
        return subscriber.subscribed = subscribed;
    }

    public static boolean setUnsubscribing(Subscriber subscriber, boolean unsubscribing) {
        return subscriber.unsubscribing = unsubscribing;
    }
}
