/*
 * Sets up a singleton that stores the Application, builds a connection configuration from a
 * ConnectionBuilder and passes it to ConnectionRegistry, and keeps named Subscriber entries.
 * Callers get a builder from newBuilder, set a session and optional parts, then call start, which
 * goes through init to initSession. initSession must set the Application before HostManager or
 * TimeoutSettings are first used, because both call getContext in their static fields. The
 * ipProvider it installs reads HostManager on every call and rotates over the hosts with
 * rotationIndex. applyConfig writes new hosts and timeouts into the stores that later initSession
 * and provider calls read.
 */
package app.link.manager;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import app.location.connection.ConnectionRegistry;
import app.conn.monitor.ConnectionMonitor;
import app.conn.message.MsgSender;
import app.conn.message.OutgoingRequest;
import app.conn.ConnectListener;
import app.model.address.ServerAddress;
import app.crypto.rsa.RsaKeyStorage;
import app.message.dispatch.MessageCenter;
import app.message.dispatch.MessageListener;
import app.conn.strategy.ParallelConnectStrategy;
import app.conn.strategy.SimpleConnectStrategy;
import app.types.unsigned.UInt32;
import app.types.unsigned.UInt64;
import app.net.util.LogSink;
import net.renvatec.connection.push.PushHandler;
import app.conn.session.Connection;
import app.conn.session.ConnectionFactory;
import app.conn.session.ConnectionHolder;
import app.conn.session.HandshakeChannel;
import net.renvatec.connection.subscribe.Subscriber;
import http.backup.BackupUriManager;
import app.link.manager.settings.HostManager;
import app.link.manager.settings.TimeoutSettings;
import app.util.function.Supplier;

public class ConnectionManager {

    /**
     * Shared by every ipProvider call and incremented before use, so with three hosts the first
     * calls pick indexes 1, 2, 0, 1 in turn.
     */
    public AtomicInteger rotationIndex = new AtomicInteger(0);
    public MsgSender msgSender;

    public ConnectionHolder connectionHolder;
    /**
     * Keyed by service name; addConnection puts an already subscribed entry here and
     * removeConnection takes it out and unsubscribes it.
     */
    public Map<String, Subscriber> subscribers = new ConcurrentHashMap<>();
    public Application application;

    /**
     * Created eagerly; getContext returns null through it until initSession has stored the
     * Application.
     */
    public static final ConnectionManager instance = new ConnectionManager();
    public static ConnectionManager getInstance() {
        return instance;
    }

    public static Context getContext() {
        return ConnectionManager.getInstance().application;
    }
    /**
     * 用构建器初始化连接管理器。
     */
    public static void init(ConnectionManager manager, Application app, ConnectionBuilder builder) {
        manager.initSession(app, builder);
    }

    public Map<String, Subscriber> getSubscribers() {
        return subscribers;
    }

    public ConnectionHolder getConnectionHolder() {
        // Created on the first call and reused afterwards.
        if (connectionHolder == null) {
            connectionHolder = new ConnectionHolder();
        }
        return connectionHolder;
    }

    public ConnectionBuilder newBuilder() {
        return new ConnectionBuilder(this);
    }

    /**
     * 配置连接管理器
     *
     * @param context 上下文
     * @param param   连接管理器配置参数
     */
    public final void initSession(Application context, ConnectionBuilder param) {
        // Set first because RsaKeyStorage below receives it, and the TimeoutSettings stores read
        // it through getContext when that class first loads.
        this.application = context;

        UInt32 session = param.getSession();
        // A builder from newBuilder starts with no session, so setSession must be called before
        // start or this throws.
        if (session == null) {
            throw new IllegalStateException("apkSession is null~");
        }

        app.location.connection.ConnectionConfig config = new app.location.connection.ConnectionConfig(session);
        config.factory = param.getConnectionFactory();
        config.rsaManager = new RsaKeyStorage(this.application);

        // load returns 1 to 100, so this is 1000 to 100000; the default 10 becomes 10000.
        config.connectTimeout = TimeoutSettings.connectTime.load()*1000; // 服务连接超时时间，默认10s
        // Passed as stored, without the factor of 1000 that the other timeouts get.
        config.heartbeatInterval = TimeoutSettings.heartbeatTime.load(); // 心跳间隔时间
        config.handshakeTimeout = TimeoutSettings.handshakeTime.load()*1000; // 握手超时时间
        config.loginTimeout = TimeoutSettings.loginTime.load()*1000; // 登录超时时间
        config.subscribeTimeout = TimeoutSettings.subscribeTime.load()*1000; // 订阅超时时间
        // Fixed here rather than read from TimeoutSettings.
        config.readTimeout = 120;

        // Reads HostManager on every call, so hosts saved later through applyConfig are picked up;
        // returns null when no host is stored.
        config.ipProvider = () -> { // 用于提供域名和IP轮询
            List<ServerAddress> hosts = HostManager.getHosts();
            if (hosts == null || hosts.size() < 1) {
                return null;
            }
            // With two hosts and rotationIndex at 4, incrementAndGet gives 5 and 5 % 2 picks index
            // 1.
            int i = rotationIndex.incrementAndGet() % hosts.size();
            return hosts.get(i);
        };
        // The builder's default supplier throws IllegalStateException from get, so a supplier set
        // through setExtraParams is needed for any call to get to succeed.
        config.atomInfo = param.getExtraParams(); // 如果需要扩展属性，就需要外部初始化
        config.logSink = param.getLogSink();
        // The getters are read once here, so builder changes made after start do not reach this
        // config.
        ConnectionRegistry.getInstance().init(application, config);
    }

    /**
     * 移除连接。
     */
    public boolean removeConnection(String serviceName) {
        // Removing first means an unknown name returns false without touching any subscriber.
        Subscriber remove = subscribers.remove(serviceName);
        if (remove == null) {
            return false;
        }
        remove.unsubscribe();
        return true;
    }

    /**
     * 配置连接管理器
     */
    public void applyConfig(ConnectionConfig config) {
        // A null config changes nothing.
        if (config == null) {
            return;
        }
        // updateHosts ignores null or empty lists and applyTimeouts skips values of 0 or less, so
        // config fields left at their int default of 0 keep the stored values.
        HostManager.updateHosts(config.hosts);
        BackupUriManager.setUris(config.extraHeaders);
        TimeoutSettings.applyTimeouts(config.heartbeatInterval,
                config.connectTimeout,
                config.handshakeTimeout,
                config.loginTimeout,
                config.subscribeTimeout,
                config.httpBackConnTimeout,
                config.httpBackReadTimeout);
    }

    /**
     * 交由事件发送器处理内部事件。
     */
    public void reportEvent(OutgoingRequest event) {
        // Created on first use and kept for later events.
        if (msgSender == null) {
            msgSender = new MsgSender();
        }
        msgSender.send(event);
    }

    /**
     * 添加消息处理Receiver
     */
    public void registerHandler(String packageName, String action, MessageListener receiver) {
        MessageCenter.getInstance().addRoute(packageName, action, receiver);
    }

    /**
     * 移除消息处理Receiver
     */
    public void unregisterHandler(MessageListener receiver) {
        MessageCenter.getInstance().removeRoute(receiver);
    }

    /**
     * 添加连接
     *
     * @param name 连接服务名
     * @return true：成功 false: 已存在
     */
    public boolean addConnection(String name) {
        // Returns false for a name already present. subscribe() is called before the entry is
        // put into the map.
        Subscriber subscriber = subscribers.get(name);
        if (subscriber != null) {
            return false;
        }
        subscriber = new Subscriber(name);
        subscriber.subscribe();
        subscribers.put(name, subscriber);
        return true;
    }

    /**
     * Inner builder. connectionFactory reads enabled and interceptors on each create call, so later
     * changes affect only connections created afterwards.
     */
    public class ConnectionBuilder {
        /**
         * Receives the manager that start passes to init; newBuilder supplies its own outer
         * instance here.
         */
        public ConnectionManager manager;
        /**
         * Read inside create each time a connection is made: true gives ParallelConnectStrategy,
         * false gives SimpleConnectStrategy.
         */
        public boolean enabled;
        public LogSink logSink;
        public Supplier<JSONObject> extraParams;
        public ConnectionFactory connectionFactory;
        /**
         * Stays null until addInterceptor creates it.
         */
        public List<ConnectListener> interceptors;
        public UInt32 session;

        public ConnectionFactory getConnectionFactory() {
            return connectionFactory;
        }

        public LogSink getLogSink() {
            return logSink;
        }

        public Supplier<JSONObject> getExtraParams() {
            return extraParams;
        }

        public UInt32 getSession() {
            return session;
        }

        public ConnectionBuilder setSession(UInt32 session) {
            this.session = session;
            return this;
        }

        public ConnectionBuilder(ConnectionManager manager) {
            // Defaults: a no-op log sink, a supplier that throws, the simple connect strategy and
            // no interceptors.
            this.logSink = LogSink.NO_OP;
            this.extraParams = new Supplier<JSONObject>() {
                @Override
                public JSONObject get() {
                    throw new IllegalStateException("配置原子参数~，需要自行实现");
                }
            };
            this.connectionFactory = new ConnectionFactory() {
                @Override
                public Connection create(UInt64 sessionId) {
                    // Listeners go on in a fixed order: ConnectionMonitor, then the PushHandler
                    // listener, then the interceptors in the order they were added.
                    Connection h = new HandshakeChannel(sessionId);
                    h.setState(enabled ? new ParallelConnectStrategy() : new SimpleConnectStrategy());
                    h.addListener(new ConnectionMonitor("Connection"));
                    h.addListener(PushHandler.getInstance().setConnection(h));
                    // interceptors is read on each call, so a list created after this factory was
                    // built is still seen; the CopyOnWriteArrayList lets addInterceptor run while
                    // this loop walks a snapshot.
                    if (interceptors != null) {
                        for (ConnectListener item : interceptors) {
                            h.addListener(item);
                        }
                    }
                    return h;
                }
            };
            this.enabled = false;
            this.interceptors = null;
            this.manager = manager;
        }

        public void start(Application application) {
            // Runs initSession with this builder.
            ConnectionManager.init(manager,application, this);
        }

        public ConnectionBuilder setLogSink(LogSink logSink){
            this.logSink = logSink;
            return this;
        }

        public ConnectionBuilder setExtraParams(Supplier<JSONObject> extraParams) {
            this.extraParams = extraParams;
            return this;
        }


        /**
         * 如果需要添加消息监听器，请在开启连接前调用，
         * 否则可能导致监听器无效~
         */
        public ConnectionBuilder addInterceptor(ConnectListener connectListener) {
            // Created lazily as a CopyOnWriteArrayList so the factory can iterate it while
            // listeners are still being added.
            if (interceptors == null) {
                interceptors = new CopyOnWriteArrayList<>();
            }
            interceptors.add(connectListener);
            return this;
        }
    }

    // 用于管理连接的参数
    public static class ConnectionConfig {
        /**
         * Any int below left at 0 is skipped by applyConfig, which keeps the stored value.
         */
        public List<ServerAddress> hosts; // 服务连接地址列表
        public String[] extraHeaders;
        public int httpBackReadTimeout;

        public int heartbeatInterval;
        public int loginTimeout;
        public int subscribeTimeout;

        public int handshakeTimeout;
        public int connectTimeout;
        public int httpBackConnTimeout;
    }

}
