/*
 * Bundles the long-connection settings that ConnectionRegistry.init stores by reference and its
 * static getters read back on each call. Only session is final. The timeouts, heartbeat interval,
 * debug flag, log sink and factory start with defaults. Executor, signer, atomInfo, ipProvider and
 * rsaManager start null: the registry falls back to a shared scheduler for a null executor and
 * fails a state check for the other four.
 */
package app.location.connection;

import app.util.function.Function;
import app.util.function.Supplier;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import app.conn.monitor.ConnectionMonitor;
import app.conn.session.Connection;
import app.conn.session.ConnectionFactory;
import app.conn.session.HandshakeChannel;
import app.model.address.ServerAddress;
import app.net.util.LogSink;
import app.types.unsigned.UInt32;
import net.renvatec.cipher.RsaCipher;
import net.renvatec.connection.auth.AuthToken;

/**
 * Settings for the long connection. Only session is fixed by the constructor; the other fields are
 * public, either with defaults or left null until set.
 */
public class ConnectionConfig {

    public LogSink logSink = LogSink.NO_OP;
    public boolean debug = false;
    /**
     * When left null, ConnectionRegistry.getExecutor returns its own shared single-thread
     * scheduler instead.
     */
    public ScheduledExecutorService executor;
    public final UInt32 session;
    public int heartbeatInterval = 10;
    public int connectTimeout = 5000;
    public int handshakeTimeout = 5000;
    public int loginTimeout = 5000;
    public int subscribeTimeout = 5000;
    public int readTimeout = 200;
    public Function<AuthToken, String> signer;
    public Supplier<JSONObject> atomInfo;
    public ConnectionFactory factory = DEFAULT_FACTORY;
    public Supplier<ServerAddress> ipProvider;
    public RsaCipher rsaManager;

    /**
     * Each call builds a new HandshakeChannel for the uid and attaches a ConnectionMonitor tagged
     * "HandshakeChannel", so every connection from this factory is monitored.
     */
    public static final ConnectionFactory DEFAULT_FACTORY = uid -> {
        Connection connection = new HandshakeChannel(uid);
        connection.addListener(new ConnectionMonitor(HandshakeChannel.class.getSimpleName()));
        return connection;
    };

    public ConnectionConfig(UInt32 session) {
        this.session = session;
    }
}
