/*
 * Turns connection lifecycle callbacks and connection-layer user events into tracking records,
 * each sent through Trackers under the "quality" category. Reports fill host and port from the
 * current connection via getConnectedAddress, add the device's network state from getConnStat, and
 * many also attach scores read from IkNetQualityEvaluator, which some events first feed with a new
 * RTT sample. onUserEvent dispatches by event type to the private track methods. onExceptionCaught
 * stores the cause that onChannelInActive later reports. Repeated connect-failure causes are
 * suppressed through a shared static hash, and only a random sample of heartbeats is reported.
 */
package com.wellara.conn.adapter.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.wellara.conn.adapter.track.entity.TrackLinkCaBackup;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnBreak;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnRtt;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnect;
import com.wellara.conn.adapter.track.entity.TrackLinkCaHandshake;
import com.wellara.conn.adapter.track.entity.TrackLinkCaLogin;
import com.wellara.conn.adapter.track.entity.TrackLinkCaParseFail;
import com.wellara.conn.adapter.track.entity.TrackLinkCaSubscribe;
import com.wellara.conn.adapter.track.entity.TrackLinkCaUnsubscribe;
import com.wellara.conn.adapter.track.entity.TrackPushLinkAck;
import com.wellara.conn.adapter.track.entity.TrackPushLinkArrive;
import com.wellara.conn.adapter.track.entity.TrackPushLinkSyn;
import com.wellara.conn.core.uint.UInt16;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;
import com.quavatro.cyvozo.tracker.Trackers;

import java.util.List;

import app.link.manager.ConnectionManager;
import app.conn.ConnectException;
import app.conn.ConnectListener;
import app.conn.ConnectListenerDefaults;
import app.conn.InkeProtocol;
import app.model.address.ServerAddress;
import app.net.message.MessageDecryptor;
import app.net.message.MsgBodyDecoder;
import net.renvatec.connection.handshake.HandshakeResult;
import net.renvatec.connection.heartbeat.HeartbeatEvent;
import net.renvatec.connection.login.LoginResultEvent;
import app.schedule.backoff.TimeoutEvent;
import lib.link.core.location.model.LocationInfo;
import net.renvatec.connection.push.PushHandler;
import app.conn.session.Connection;
import net.renvatec.connection.subscribe.Subscriber;
import http.backup.model.BackupResult;
import http.backup.model.StateEvent;

public class TrackCa implements ConnectListener {
    /**
     * Values written to every record's stat field: "0" marks success and "1" marks failure.
     */
    public static final String SUCCESS = "0";
    public static final String FAILURE = "1";

    /**
     * Location attached to sampled heartbeat RTT reports. It is static and unguarded, so
     * onUserEvent copies it to a local before the null check; when it is null the location fields
     * of the record are left unset.
     */
    public static LocationInfo mLocationInfo;

    /**
     * Last exception passed to onExceptionCaught, reported by the next channel break. It is
     * volatile so the thread handling the break sees the latest write. Nothing clears it after a
     * report, so it stays until another exception replaces it; while it is null the break cause is
     * "unknown".
     */
    public volatile Throwable lastCause;

    /**
     * Registers a listener with the PushHandler singleton that maps push SYN results, ACK receipts
     * and push arrivals to their own tracking records. Each callback converts the uid to a decimal
     * string and flattens the task id list.
     */
    public TrackCa() {
        PushHandler.getInstance().setOnPushAckStatusChangedListener(new PushHandler.PushAckListener() {
            @Override
            public void onSendSynResult(long uid, List<String> taskid, int stat, Throwable cause) {
                TrackPushLinkSyn pushSyn = new TrackPushLinkSyn();
                pushSyn.uid = String.valueOf(uid);
                // Task ids are joined with commas, so ["a", "b"] becomes "a,b" and an empty list
                // becomes an empty string.
                pushSyn.taskid = TextUtils.join(",", taskid);
                pushSyn.stat = String.valueOf(stat);
                // The SYN record alone carries a status code and a cause; a null cause is written
                // as "unknown".
                pushSyn.cause = getCause(cause);

                Trackers.getInstance().sendTrackData(pushSyn, "push_link_syn", "quality", false);
            }

            @Override
            public void onRevAckResult(long uid, List<String> taskid) {
                TrackPushLinkAck pushAck = new TrackPushLinkAck();
                pushAck.uid = String.valueOf(uid);
                pushAck.taskid = TextUtils.join(",", taskid);

                Trackers.getInstance().sendTrackData(pushAck, "push_link_ack", "quality", false);
            }

            @Override
            public void onPushArrive(long uid, List<String> taskid) {
                TrackPushLinkArrive pushArrive = new TrackPushLinkArrive();
                pushArrive.uid = String.valueOf(uid);
                pushArrive.taskid = TextUtils.join(",", taskid);

                Trackers.getInstance().sendTrackData(pushArrive, "push_link_arrive", "quality", false);
            }
        });

    }

    /**
     * Start, channel-active, read, shutdown and cancel callbacks produce no record and only
     * delegate to the shared default handlers.
     */
    @Override
    public void onConnectStart() {
        ConnectListenerDefaults.onConnectStart(this);
    }

    /**
     * Reports a successful TCP connect with the server address and the time the connect took.
     */
    @Override
    public void onConnectSuccess(ServerAddress address, long cost) {
        TrackLinkCaConnect connect = new TrackLinkCaConnect();
        connect.stat = SUCCESS;
        connect.host = address.host;
        connect.port = str(address.port);
        connect.cost = str(cost);
        connect.cause = "";
        connect.conn_state = getConnStat();

        // The connect cost is fed to the evaluator before the report is read, so the scores sent
        // already include this sample.
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(cost));
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        connect.net_status = qualityReport.getNetQualityString();
        connect.net_score = String.valueOf(qualityReport.delayScore);
        connect.stability_score = String.valueOf(qualityReport.stabilityScore);
        connect.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        Trackers.getInstance().sendTrackData(connect, "link_ca_connect", "quality", false);
    }

    /**
     * Reports a failed connect, except for the two exception types filtered below, which produce
     * no record at all.
     */
    @Override
    public void onConnectFailed(Throwable cause, long cost) {

        // Neither filtered case reaches the evaluator or changes the deduplication state, so a
        // later failure with another cause is still compared against the last reported one.
        if (cause instanceof ConnectException.MessageException) {
            return;
        }

        if (cause instanceof ConnectException.NoNetworkException) {
            return;
        }

        // Host and port stay blank because no connected address exists on this path.
        TrackLinkCaConnect connect = new TrackLinkCaConnect();
        connect.stat = FAILURE;
        connect.host = "";
        connect.port = "";
        connect.cost = str(cost);
        connect.cause = getCause(cause);
        connect.conn_state = getConnStat();

        // Unlike the success path, no RTT sample is fed here, so the scores reflect only earlier
        // samples.
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        connect.net_status = qualityReport.getNetQualityString();
        connect.net_score = String.valueOf(qualityReport.delayScore);
        connect.stability_score = String.valueOf(qualityReport.stabilityScore);
        connect.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        // The record is fully built first but sent only when its cause text differs from the
        // previous reported failure.
        if (shouldTrackConnectFailed(connect.cause)) {
            Trackers.getInstance().sendTrackData(connect, "link_ca_connect", "quality", false);
        }
    }

    /**
     * Decimal string helpers used for ports, costs and header fields in the records.
     */
    public static String str(int value) {
        return String.valueOf(value);
    }

    /**
     * Formats a protocol result code as lowercase hex without padding: an unsigned value of 255
     * gives "0xff" and 0 gives "0x0".
     */
    public static String getCause(UInt16 value) {
        return "0x" + Integer.toHexString(value.unsignedValue());
    }

    public static String str(long value) {
        return String.valueOf(value);
    }

    /**
     * Combines the exception's class name and message, so an IOException with message "reset"
     * gives "java.io.IOException-reset". A null message is appended as the text "null" by string
     * concatenation.
     */
    public static String getCause(Throwable cause) {
        if (cause == null) {
            return "unknown";
        } else {
            return cause.getClass().getName() + "-" + cause.getMessage();
        }
    }

    @Override
    public void onChannelActive() {
        ConnectListenerDefaults.onChannelActive(this);
    }

    /**
     * Reports a closed channel. The address is read from the connection still held at this moment,
     * and the cause is whatever onExceptionCaught last stored.
     */
    @Override
    public void onChannelInActive() {
        ServerAddress address = getConnectedAddress();

        TrackLinkCaConnBreak connBreak = new TrackLinkCaConnBreak();
        connBreak.host = address.host;
        connBreak.port = str(address.port);
        connBreak.conn = "ca";
        connBreak.cause = getCause(lastCause);
        connBreak.conn_state = getConnStat();

        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        connBreak.net_status = qualityReport.getNetQualityString();
        connBreak.net_score = String.valueOf(qualityReport.delayScore);
        connBreak.stability_score = String.valueOf(qualityReport.stabilityScore);
        connBreak.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        Trackers.getInstance().sendTrackData(connBreak, "link_ca_conn_break", "quality", false);
    }

    @Override
    public void onChannelRead(InkeProtocol message) {
        ConnectListenerDefaults.onChannelRead(this, message);
    }

    /**
     * Records the cause only; the report is produced later by onChannelInActive.
     */
    @Override
    public void onExceptionCaught(Throwable cause) {
        lastCause = cause;
    }

    @Override
    public void onShutdown() {
        ConnectListenerDefaults.onShutdown(this);
    }

    @Override
    public void onConnectCanceled(ServerAddress address, long cost) {
        ConnectListenerDefaults.onConnectCanceled(this, address, cost);
    }

    /**
     * Checks event types in a fixed order. The first match handles the event and returns, and an
     * event of any other type is ignored without a record.
     */
    @Override
    public void onUserEvent(Object event) {
        if (event instanceof HandshakeResult) {
            trackHandshake((HandshakeResult) event);
            return;
        }

        if (event instanceof LoginResultEvent) {
            trackUaLogin((LoginResultEvent) event);
            return;
        }

        if (event instanceof MessageDecryptor.DecryptFailure) {
            MessageDecryptor.DecryptFailure failure = (MessageDecryptor.DecryptFailure) event;
            trackMsgParseFail(failure.message, failure.cause);
            return;
        }

        if (event instanceof MsgBodyDecoder.DecodeFailure) {
            MsgBodyDecoder.DecodeFailure failure = (MsgBodyDecoder.DecodeFailure) event;
            trackMsgParseFail(failure.message, failure.cause);
            return;
        }

        if (event instanceof TimeoutEvent) {
            TimeoutEvent timeout = (TimeoutEvent) event;
            // Timeout code 0 is reported as a handshake timeout, 1 as a login timeout and 2 as a
            // subscribe timeout; any other code is dropped.
            if (timeout.code == 0) {
                trackHandshakeTimeout();
            } else if (timeout.code == 1) {
                trackUaLoginTimeout();
            } else if (timeout.code == 2) {
                trackSubscribeTimeout();
            }
            return;
        }

        if (event instanceof StateEvent) {
            trackSubscribe((StateEvent) event);
            return;
        }

        if (event instanceof HeartbeatEvent) {
            HeartbeatEvent e = (HeartbeatEvent) event;
            // Every heartbeat feeds its RTT to the evaluator, even those that are not sampled for
            // reporting, so the quality scores keep tracking live round trips.
            IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(e.rtt));
            // Only about 1% of heartbeat round trips are reported
            if (Math.random() <= 0.01) {
                TrackLinkCaConnRtt c = new TrackLinkCaConnRtt();
                c.rtt = String.valueOf(e.rtt);

                // The local copy keeps the null check and the three field reads on the same object
                // even if the static field is reassigned meanwhile.
                LocationInfo loc = mLocationInfo;
                if (loc != null) {
                    c.coutry = loc.country;
                    c.provience = loc.province;
                    c.city = loc.city;
                }

                NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
                c.net_status = qualityReport.getNetQualityString();
                c.net_score = String.valueOf(qualityReport.delayScore);
                c.stability_score = String.valueOf(qualityReport.stabilityScore);
                c.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

                Trackers.getInstance().sendTrackData(c, "link_ca_conn_rtt", "quality", false);
            }
            return;
        }

        // Backup results carry their own cost and message count and no address or quality scores.
        if (event instanceof BackupResult) {
            BackupResult backupEvent = (BackupResult) event;
            TrackLinkCaBackup backup = new TrackLinkCaBackup();
            backup.cost = String.valueOf(backupEvent.costMillis);
            // On success the code is the fixed text "200"; on failure it is the result's message
            // text instead of a numeric code.
            backup.code = backupEvent.success ? "200" : backupEvent.message;
            backup.conn_state = getConnStat();
            backup.msg_count = String.valueOf(backupEvent.msgCount);

            Trackers.getInstance().sendTrackData(backup, "link_ca_backup", "quality", false);
        }
    }

    /**
     * Reports a completed handshake. The handshake cost doubles as an RTT sample for the evaluator
     * before the scores are read.
     */
    private void trackHandshake(HandshakeResult result) {
        TrackLinkCaHandshake data = new TrackLinkCaHandshake();
        data.stat = result.success ? SUCCESS : FAILURE;

        ServerAddress address = getConnectedAddress();
        data.host = address.host;
        data.port = str(address.port);
        data.cost = str(result.costMillis);
        // The result code is written in hex through the UInt16 overload, for example "0x0".
        data.cause = getCause(result.resCode);
        data.conn_state = getConnStat();

        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(result.costMillis));
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        data.net_status = qualityReport.getNetQualityString();
        data.net_score = String.valueOf(qualityReport.delayScore);
        data.stability_score = String.valueOf(qualityReport.stabilityScore);
        data.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        Trackers.getInstance().sendTrackData(data, "link_ca_handshake", "quality", false);
    }

    /**
     * Reports a handshake timeout as a failure with a fixed cost of "10000" and cause "timeout".
     */
    private void trackHandshakeTimeout() {
        TrackLinkCaHandshake data = new TrackLinkCaHandshake();
        data.stat = FAILURE;

        ServerAddress address = getConnectedAddress();
        data.host = address.host;
        data.port = str(address.port);
        data.cost = "10000";
        data.cause = "timeout";
        data.conn_state = getConnStat();

        // The same fixed value is fed as an RTT sample, which pulls the scores down in the same
        // way a real slow handshake would.
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        data.net_status = qualityReport.getNetQualityString();
        data.net_score = String.valueOf(qualityReport.delayScore);
        data.stability_score = String.valueOf(qualityReport.stabilityScore);
        data.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        Trackers.getInstance().sendTrackData(data, "link_ca_handshake", "quality", false);
    }

    /**
     * Reports a login result in the same form as a handshake result, with the login cost fed to
     * the evaluator.
     */
    private void trackUaLogin(LoginResultEvent result) {
        TrackLinkCaLogin data = new TrackLinkCaLogin();
        data.stat = result.success ? SUCCESS : FAILURE;

        ServerAddress address = getConnectedAddress();
        data.host = address.host;
        data.port = str(address.port);
        data.cost = str(result.cost);
        data.cause = getCause(result.resCode);
        data.conn_state = getConnStat();

        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(result.cost));
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        data.net_status = qualityReport.getNetQualityString();
        data.net_score = String.valueOf(qualityReport.delayScore);
        data.stability_score = String.valueOf(qualityReport.stabilityScore);
        data.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        Trackers.getInstance().sendTrackData(data, "link_ca_login", "quality", false);
    }

    /**
     * Login timeout counterpart, using the same fixed cost, cause and RTT sample as the handshake
     * timeout.
     */
    private void trackUaLoginTimeout() {
        TrackLinkCaLogin data = new TrackLinkCaLogin();
        data.stat = FAILURE;

        ServerAddress address = getConnectedAddress();
        data.host = address.host;
        data.port = str(address.port);
        data.cost = "10000";
        data.cause = "timeout";
        data.conn_state = getConnStat();

        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        data.net_status = qualityReport.getNetQualityString();
        data.net_score = String.valueOf(qualityReport.delayScore);
        data.stability_score = String.valueOf(qualityReport.stabilityScore);
        data.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        Trackers.getInstance().sendTrackData(data, "link_ca_login", "quality", false);
    }

    /**
     * Reports subscribe and unsubscribe results without quality scores and without feeding the
     * evaluator.
     */
    private void trackSubscribe(StateEvent result) {
        ServerAddress address = getConnectedAddress();
        // Only the subscribe action selects the subscribe record; any other action value is
        // reported as an unsubscribe.
        if (result.action == Subscriber.SUBSCRIBE_ACTION) {
            TrackLinkCaSubscribe data = new TrackLinkCaSubscribe();
            data.stat = result.success ? SUCCESS : FAILURE;
            data.host = address.host;
            data.port = str(address.port);
            data.cost = str(result.cost);
            data.cause = getCause(result.rescode);
            data.conn_state = getConnStat();

            Trackers.getInstance().sendTrackData(data, "link_ca_subscribe", "quality", false);
        } else {
            TrackLinkCaUnsubscribe data = new TrackLinkCaUnsubscribe();
            data.stat = result.success ? SUCCESS : FAILURE;
            data.host = address.host;
            data.port = str(address.port);
            data.cost = str(result.cost);
            data.cause = getCause(result.rescode);
            data.conn_state = getConnStat();

            Trackers.getInstance().sendTrackData(data, "link_ca_unsubscribe", "quality", false);
        }
    }

    /**
     * Subscribe timeouts use the same fixed cost and cause as the other timeouts but send no RTT
     * sample.
     */
    private void trackSubscribeTimeout() {
        ServerAddress address = getConnectedAddress();
        TrackLinkCaSubscribe data = new TrackLinkCaSubscribe();
        data.stat = FAILURE;
        data.host = address.host;
        data.port = str(address.port);
        data.cost = "10000";
        data.cause = "timeout";
        data.conn_state = getConnStat();

        Trackers.getInstance().sendTrackData(data, "link_ca_subscribe", "quality", false);
    }

    /**
     * Reports a message that failed decryption or body decoding, copying the protocol header
     * fields as unsigned decimal strings so the failing frame can be identified.
     */
    private void trackMsgParseFail(InkeProtocol message, Throwable cause) {
        TrackLinkCaParseFail data = new TrackLinkCaParseFail();
        ServerAddress address = getConnectedAddress();
        data.host = address.host;
        data.port = str(address.port);
        data.cmd = str(message.cmd.unsignedValue());
        data.seq = str(message.seq.unsignedValue());
        data.version = str(message.version.unsignedValue());
        data.rescode = str(message.rescode.unsignedValue());
        data.body_len = str(message.bodyLength.unsignedValue());
        data.cause = getCause(cause);
        data.conn_state = getConnStat();

        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        data.net_status = qualityReport.getNetQualityString();
        data.net_score = String.valueOf(qualityReport.delayScore);
        data.stability_score = String.valueOf(qualityReport.stabilityScore);
        data.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        Trackers.getInstance().sendTrackData(data, "link_ca_parse_fail", "quality", false);
    }

    /**
     * Returns "1" only when an active network exists and reports itself connected. Both a missing
     * active network and a disconnected one give "0".
     */
    public static String getConnStat() {
        ConnectivityManager cm = (ConnectivityManager) ConnectionManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String conn_state = "0";
        if (info != null) {
            if (info.isConnected()) {
                conn_state = "1";
            } else {
                conn_state = "0";
            }
        }
        return conn_state;
    }

    public static ServerAddress getConnectedAddress() {
        // When no connection exists, this returns an address with an empty
        // host and port 0. Callers can read host and port without a null check.
        return (ServerAddress) java.util.Optional.ofNullable(ConnectionManager.getInstance().getConnectionHolder().getConnection()).map(Connection::getServer).orElseGet(() -> new ServerAddress("", 0));
    }

    /**
     * Hash of the last connect-failure cause that was reported. It is static, so all instances
     * share it, and it starts at 0.
     */
    public static volatile int lastCauseId;

    // Skips reporting when the failure cause is the same as the previous one
    public static boolean shouldTrackConnectFailed(String cause) {
        // Only hashes are compared: the same cause string twice gives the same hash and the second
        // report is skipped, while any other cause replaces the stored hash. A cause whose hash is
        // 0 also matches the initial value and is skipped.
        int newCauseId = cause.hashCode();
        if (newCauseId == lastCauseId) {
            return false;
        }
        lastCauseId = newCauseId;
        return true;
    }

}
