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
 * Settings for the long connection. Only context is fixed by the constructor; the other fields are
 * public, either with defaults or left null until set.
 */
public class ConnectionConfig {

    public LogSink mode = LogSink.NO_OP;
    public boolean debug = false;
    public ScheduledExecutorService executor;
    public final UInt32 context;
    public int maxRetry = 10;
    public int connectTimeout = 5000;
    public int readTimeout = 5000;
    public int writeTimeout = 5000;
    public int pollTimeout = 5000;
    public int retryDelay = 200;
    public Function<AuthToken, String> signer;
    public Supplier<JSONObject> atomInfo;
    public ConnectionFactory factory = DEFAULT_FACTORY;
    public Supplier<ServerAddress> ipProvider;
    public RsaCipher rsaManager;

    /**
     * The factory field reads this static at construction. Class initialisation has already set it
     * by then, so factory starts non-null.
     */
    public static final ConnectionFactory DEFAULT_FACTORY = uid -> {
        Connection mobileAuthConnection = new HandshakeChannel(uid);
        mobileAuthConnection.addListener(new ConnectionMonitor(HandshakeChannel.class.getSimpleName()));
        return mobileAuthConnection;
    };

    public ConnectionConfig(UInt32 context) {
        this.context = context;
    }
}
