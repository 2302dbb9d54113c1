/*
 * Holds one process-wide ConnectionConfig and exposes its fields through static getters. Every
 * getter goes through requireConfig, so each one throws IllegalStateException until init has
 * stored a config. init must therefore run first; it validates the context and the heartbeat and
 * read-timeout values before keeping the config. Getters for the callback fields (signer,
 * atomInfo, ipProvider, rsaManager) fail a state check when that field is unset. getExecutor
 * instead falls back to the shared scheduler.
 */
package app.location.connection;

import android.content.Context;

import app.util.function.Function;
import app.util.function.Supplier;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import app.conn.session.Connection;
import app.conn.session.ConnectionFactory;
import app.net.util.CommonUtils;
import app.net.util.LogSink;
import app.net.util.Logger;
import app.model.address.ServerAddress;
import app.types.unsigned.UInt32;
import app.types.unsigned.UInt64;
import net.renvatec.cipher.RsaCipher;
import net.renvatec.connection.auth.AuthToken;

public class ConnectionRegistry {

    /**
     * Created when the class loads, whether or not a config supplies its own executor; getExecutor
     * returns it only when config.executor is null.
     */
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public static final ConnectionRegistry INSTANCE = new ConnectionRegistry();

    /**
     * Null until init runs, and requireConfig treats null as "not configured".
     */
    public ConnectionConfig config;

    public static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * The config is kept by reference, so later changes to its fields are seen by every getter. A
     * null config fails at the heartbeatInterval check with NullPointerException.
     */
    public void init(Context context, ConnectionConfig config) {
        CommonUtils.checkArgument(context != null);
        CommonUtils.checkArgument(config.heartbeatInterval > 0);
        // The defaults pass this check: readTimeout 200 is greater than heartbeatInterval 10.
        CommonUtils.checkState(config.readTimeout > config.heartbeatInterval);
        this.config = config;
    }

    /**
     * Common guard for every static getter: reads the singleton's config and throws instead of
     * returning null.
     */
    public static ConnectionConfig requireConfig() {
        ConnectionConfig config = getInstance().config;
        if (config == null) {
            throw new IllegalStateException("还没有对长链接进行配置");
        }
        return config;
    }

    public static UInt32 getSession() {
        return requireConfig().session;
    }

    public static RsaCipher getRsaManager() {
        RsaCipher rsaManager = requireConfig().rsaManager;
        CommonUtils.checkStateWithMessage(rsaManager != null, "rsaManager == null");
        return rsaManager;
    }

    /**
     * A configured executor wins; a null one falls back to the shared scheduler above.
     */
    public static ScheduledExecutorService getExecutor() {
        ScheduledExecutorService scheduledExecutorService = requireConfig().executor;
        if (scheduledExecutorService == null) {
            return executor;
        } else {
            return scheduledExecutorService;
        }
    }

    /**
     * Hands the token to the configured signer and returns its string; with no signer the state
     * check throws before apply is reached.
     */
    public static String sign(AuthToken source) {
        Function<AuthToken, String> signer = requireConfig().signer;
        CommonUtils.checkStateWithMessage(signer != null, "没有配置身份校验sign");
        return signer.apply(source);
    }

    public static LogSink getLogSink() {
        return requireConfig().logSink;
    }

    public static int getReadTimeout() {
        return requireConfig().readTimeout;
    }

    public static int getHeartbeatInterval() {
        return requireConfig().heartbeatInterval;
    }

    public static boolean isDebug() {
        return requireConfig().debug;
    }

    /**
     * Invokes the supplier on every call rather than keeping its result here.
     */
    public static JSONObject getAtomInfo() {
        Supplier<JSONObject> atomInfo = requireConfig().atomInfo;
        CommonUtils.checkStateWithMessage(atomInfo != null, "没有配置原子信息");
        return atomInfo.get();
    }

    public static int getHandshakeTimeout() {
        return requireConfig().handshakeTimeout;
    }

    /**
     * Returns the address the configured supplier produces at this moment; with no supplier set,
     * the state check throws.
     */
    public static ServerAddress getIpProvider() {
        Supplier<ServerAddress> ipProvider = requireConfig().ipProvider;
        CommonUtils.checkStateWithMessage(ipProvider != null, "没有配置ip");
        return ipProvider.get();
    }

    public static int getLoginTimeout() {
        return requireConfig().loginTimeout;
    }

    public static int getSubscribeTimeout() {
        return requireConfig().subscribeTimeout;
    }

    public static int getConnectTimeout() {
        return requireConfig().connectTimeout;
    }

    /**
     * Delegates to whatever factory the config holds at call time, DEFAULT_FACTORY unless a caller
     * replaced it, so the connection type follows config.factory.
     */
    public static Connection createConnection(UInt64 uid) {
        Logger.info("ConnectionManager", "createUa() called with: uid = [" + uid + "]");
        ConnectionFactory factory = requireConfig().factory;
        return factory.create(uid);
    }
}
