/*
 * Manages one user's Netty TCP connection. It builds the bootstrap and pipeline, lets a
 * ConnectStrategy make the connection and hold the active channel, and hands reconnects to a
 * Reconnector. Pipeline events pass through the state watcher into notify methods, which fan out
 * to the listener list; the constructor fills that list with heartbeat, auth, message dispatch and
 * connection handlers. Requests are built with a JSON header and body and written by writeRequest,
 * which reports results through SendCallback. Once shutdown sets closed, connect and reconnect do
 * nothing, channel notifications stop, and the listeners get onShutdown and are dropped.
 */
package app.conn.session;

import android.text.TextUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPromise;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.concurrent.Future;

import com.wellara.conn.core.uint.UInt16;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.location.connection.ConnectionRegistry;
import app.conn.ConnectException;
import app.conn.ConnectListener;
import app.conn.InkeProtocol;
import app.model.address.ServerAddress;
import app.net.message.MessageReader;
import app.net.message.MessageWriter;
import net.renvatec.codes.HighBitCheck;
import net.renvatec.codes.MessageCodes;
import net.renvatec.codes.ReplyCodes;
import net.renvatec.codes.SignFlags;
import app.conn.core.protocol.connector.BackoffReconnector;
import app.net.channel.Reconnector;
import app.message.dispatch.MessageCenter;
import net.renvatec.connection.ConnectionHandler;
import net.renvatec.connection.auth.AuthHandler;
import net.renvatec.connection.dedupe.RecentIdCache;
import net.renvatec.connection.heartbeat.HeartbeatSender;
import net.renvatec.connection.login.LoginHandler;
import app.conn.strategy.ConnectStrategy;
import app.conn.strategy.SimpleConnectStrategy;
import app.types.unsigned.UInt32;
import app.types.unsigned.UInt64;
import app.net.util.CommonUtils;
import app.net.util.Logger;

public class Connection {

    public final UInt64 user;

    public final UInt16 connId;

    public final RecentIdCache recentIds = new RecentIdCache(2000);

    public final LoginHandler loginHandler = new LoginHandler(this);

    /**
     * Set through setConnector, which also links the reconnector back to this connection so it can
     * call connect.
     */
    public volatile Reconnector connector;
    public volatile ServerAddress server;
    public volatile String gid = "";
    /**
     * Guarded by this object's monitor. shutdown writes it under the lock, and isClosed and close
     * read it under the lock.
     */
    public boolean closed = false;

    /**
     * Static with a single thread, so every Connection shares one event-loop thread. Pipeline
     * callbacks and write-promise listeners of all connections run there.
     */
    public static final EventLoopGroup eventLoop = new NioEventLoopGroup(1);

    /**
     * Holds the active channel and the connecting state. isConnected, isConnecting, reconnect and
     * writeRequest all read it, and setState can swap it.
     */
    public volatile ConnectStrategy state = new SimpleConnectStrategy();

    /**
     * Copy-on-write, so notify methods can iterate while listeners are added or removed.
     */
    public final List<ConnectListener> listeners = new CopyOnWriteArrayList<>();

    public Connection(UInt64 user, UInt16 connId) {
        this.user = user;
        this.connId = connId;

        // Listeners are added in this order and the list keeps insertion order.
        addListener(new HeartbeatSender(this, ConnectionRegistry.getHeartbeatInterval(), MessageCodes.heartbeat));
        addListener(new AuthHandler(this));
        addListener(new ConnectListener() {
            @Override
            public void onChannelRead(InkeProtocol msg) {
                // Inbound messages go to MessageCenter, filtered by matchesGid, so a message
                // tagged with another gid is filtered out.
                MessageCenter.getInstance().dispatchFiltered(msg, Connection.this::matchesGid);
            }
        });

        addListener(new ConnectionHandler(this));

        // setConnector also calls setConnection, so the reconnector holds a reference back to this
        // connection.
        setConnector(new BackoffReconnector(400, 1.5F, 2000));
    }

    /**
     * Subclass hook. initPipeline calls it after the decoder and before the state watcher.
     */
    public void addProtocolHandlers(ChannelPipeline pipeline) {

    }

    /**
     * Subclass hook. initPipeline calls it between the encoder and the decoder.
     */
    public void addFrameHandlers(ChannelPipeline pipeline) {

    }

    public UInt64 getUser() {
        return user;
    }

    public RecentIdCache getRecentIds() {
        return recentIds;
    }

    public boolean isConnected() {
        // True whenever the strategy holds a channel, whatever has or has not happened on it
        // since.
        return state.getActiveChannel() != null;
    }

    public boolean isConnecting() {
        return state.isConnecting();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * closed is set and the strategy cancelled under the lock, then close runs outside it. close
     * checks closed first, so it has to come after the flag is set.
     */
    public void shutdown() {
        synchronized (this) {
            closed = true;
            state.cancel();
        }
        close();
    }

    /**
     * Does nothing when closed, connected or already connecting, so repeated calls start at most
     * one attempt at a time.
     */
    public void connect(String reason) {
        if (isClosed()) {
            Logger.debug("Connection", "has shutdown, should not connect");
            return;
        }

        // check
        if (isConnected() || isConnecting()) {
            Logger.debug("Connection", getClass().getSimpleName() + " channel Active or isConnecting, no need to build new connection");
            return;
        }

        Logger.warn("Connection", "connect, reason: " + reason);

        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoop);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        // The timeout is read from ConnectionRegistry on each connect, so a new config applies
        // from the next attempt.
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ConnectionRegistry.getConnectTimeout());
        bootstrap.channel(NioSocketChannel.class);

        // Runs once per new channel, so each connection attempt gets a fresh pipeline.
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                ChannelPipeline pipeline = ch.pipeline();
                initPipeline(pipeline);
            }
        });

        state.connect(bootstrap, this);
    }

    public final void reconnect(String reason) {
        //has been close, do nothing
        if (isClosed()) {
            return;
        }

        //is connecting, do nothing
        if (isConnecting()) {
            return;
        }

        Logger.info("Connection", "reconnect, reason: " + reason);
        // The current attempt is cancelled first, then the Reconnector takes over with the reason.
        state.cancel();
        connector.reconnect(reason);
    }

    public void notifyConnectStart() {
        CommonUtils.forEach(listeners, ConnectListener::onConnectStart);
    }

    public void notifyConnectSuccess(final ServerAddress address, final long costInMills) {
        this.server = address;
        CommonUtils.forEach(listeners, listener -> listener.onConnectSuccess(address, costInMills));
    }

    public void notifyConnectCanceled(final ServerAddress address, final long costInMills) {
        CommonUtils.forEach(listeners, listener -> listener.onConnectCanceled(address, costInMills));
    }

    /**
     * Every failed attempt leads to reconnect, which does nothing if the connection is closed or
     * still connecting.
     */
    public void notifyConnectFailed(final Throwable cause, final long costInMills) {
        CommonUtils.forEach(listeners, listener -> listener.onConnectFailed(cause, costInMills));
        //retry
        reconnect("connect failed");
    }

    public void notifyChannelActive(ChannelHandlerContext ctx) {

        if (isClosed()) {
            return;
        }

        // safeRun catches a listener's exception, logs it and reports it, so the remaining
        // listeners still run.
        CommonUtils.forEach(listeners, listener -> safeRun(listener::onChannelActive));
    }

    public void notifyInactive() {

        if (isClosed()) {
            return;
        }
        synchronized (this) {
            // With gid cleared, matchesGid accepts every message and buildPayload stops adding gid
            // and clientId until a new gid is set.
            setGid("");
        }
        CommonUtils.forEach(listeners, listener -> safeRun(listener::onChannelInActive));
    }


    public void fireUserEvent(Object evt) {
        notifyUserEvent(evt);
    }

    public void notifyUserEvent(final Object evt) {
        if (isClosed()) {
            return;
        }
        CommonUtils.forEach(listeners, listener -> safeRun(() -> listener.onUserEvent(evt)));
    }

    public void notifyChannelRead(final InkeProtocol msg) {
        if (isClosed()) {
            return;
        }
        CommonUtils.forEach(listeners, listener -> safeRun(() -> listener.onChannelRead(msg)));
    }

    /**
     * Passes when either side has no gid or both are equal. Examples: a message gid of "" or a
     * local gid of "" gives true; "g1" against "g1" gives true; "g1" against "g2" gives false.
     */
    public boolean matchesGid(JSONObject json) {
        String msGid = json.optString("gid");
        String localGid = getGid();
        return TextUtils.isEmpty(msGid)
                || TextUtils.isEmpty(localGid)
                || TextUtils.equals(msGid, localGid);
    }

    public void notifyExceptionCaught(final Throwable cause) {
        if (isClosed()) {
            return;
        }
        // There is no safeRun here, so an exception thrown by a listener propagates to the caller.
        CommonUtils.forEach(listeners, listener -> listener.onExceptionCaught(cause));
    }

    public void close() {
        synchronized (this) {
            // The checkState call requires closed to already be set, and shutdown is the method
            // that sets it.
            CommonUtils.checkState(closed);
        }
        // Each listener gets onShutdown, then the list is emptied, so later notifications reach no
        // one.
        CommonUtils.forEach(listeners, ConnectListener::onShutdown);
        listeners.clear();
    }

    /**
     * Inbound order is decoder, then state watcher, then read timeout; the watcher must sit after
     * the decoder to receive InkeProtocol objects. Outbound writes pass the encoder before the
     * write timeout.
     */
    public final void initPipeline(ChannelPipeline pipeline) {
        pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(5L, TimeUnit.SECONDS));
        pipeline.addLast("inke-Encoder", new MessageWriter());
        addFrameHandlers(pipeline);
        pipeline.addLast("inke-Decoder", new MessageReader());
        addProtocolHandlers(pipeline);
        pipeline.addLast("inke-watch-conn-state", newStateWatcher());
        // The read timeout is read from ConnectionRegistry for each new channel. If no read
        // arrives within it, ReadTimeoutHandler raises ReadTimeoutException and closes the
        // channel.
        pipeline.addLast("inke-read-timeout",
                new ReadTimeoutHandler(ConnectionRegistry.getReadTimeout(), TimeUnit.SECONDS));
    }

    /**
     * Bridges Netty events to the listener notifications. Each override calls super or fires the
     * event onward, so later handlers still see it.
     */
    public final ChannelInboundHandler newStateWatcher() {
        return new SimpleChannelInboundHandler<InkeProtocol>() {
            @Override
            public void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
                notifyChannelRead(msg);
                // Passes the message on to the handlers after the watcher, such as the read
                // timeout.
                ctx.fireChannelRead(msg);
            }

            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                super.channelActive(ctx);
                notifyChannelActive(ctx);
            }

            @Override
            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                super.channelInactive(ctx);
                notifyInactive();
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                super.exceptionCaught(ctx, cause);
                notifyExceptionCaught(cause);
            }

            @Override
            public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
                super.userEventTriggered(ctx, evt);
                notifyUserEvent(evt);
            }
        };
    }


    public final void safeRun(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            Logger.error("Connection", "exception caught", e);
            notifyExceptionCaught(e);
        }
    }

    /**
     * Each request gets a new sequence number and the session from ConnectionRegistry. The user id
     * goes only into the JSON header as long-uid, while the 32-bit uid field is zero.
     */
    public InkeProtocol buildRequest(UInt16 cmd) {
        InkeProtocol req = new InkeProtocol();
        req.basic = SignFlags.flagZero;
        req.version = this.connId;
        req.cmd = cmd;
        req.session = ConnectionRegistry.getSession();
        req.seq = CommonUtils.nextUInt16();
        req.uid = UInt32.fromLong(0L);
        req.rescode = ReplyCodes.zeroCode;
        req.body = InkeProtocol.EMPTY_BYTES;
        req.mark = HighBitCheck.highBit;
        JSONObject json = new JSONObject();
        try {
            json.put("long-uid", user.value);
        } catch (JSONException e) {
            // The key is a non-null literal, so put does not throw here; the checked exception is
            // only wrapped to satisfy the compiler.
            throw new RuntimeException("impossible", e);
        }
        req.headerInJson = json.toString();

        return req;
    }


    public Future<Void> send(UInt16 cmd, JSONObject payload, final SendCallback callback) {
        // buildPayload runs before the header is built, and it may add gid and clientId directly
        // into the caller's JSONObject.
        String busBuf = buildPayload(payload);
        InkeProtocol req = buildRequest(cmd);
        req.text = busBuf;

        return writeRequest(req, callback);
    }

    public String buildPayload(JSONObject payload) {
        try {
            // gid and clientId are added only when a payload exists and gid is non-empty. The
            // result has the shape {"uid":<user>,"bus_buf":<payload>}. With a null payload, put
            // leaves bus_buf out, so only uid is sent.
            if (payload != null && !TextUtils.isEmpty(gid)) {
                payload.put("gid", gid);
                payload.put("clientId", CommonUtils.getOrCreateId(user.value));
            }
            JSONObject json = new JSONObject();
            json.put("uid", user.value);
            json.put("bus_buf", payload);
            return json.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    /**
     * Same envelope as buildPayload, but gid and clientId are never added.
     */
    public String buildArrayPayload(JSONArray payload) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", user.value);
            json.put("bus_buf", payload);
            return json.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    public Future<Void> writeRequest(final InkeProtocol req,
                                     final SendCallback callback) {
        // Failure codes: -1 means no active channel, -3 means the channel is not writable, and -2
        // means the write failed or threw. In each failure case the method returns null instead of
        // a Future.
        Channel channel = state.getActiveChannel();

        if (channel == null) {
            callback.onFail(-1, new ConnectException("connect is not alive"));
            return null;
        }
        if (!channel.isWritable()) {
            callback.onFail(-3, new ConnectException("connection is not isWritable"));
            return null;
        }
        try {
            // The listener is on the promise before the write starts, so it runs on the event loop
            // before any reply to this write is read.
            ChannelPromise promise = channel.newPromise();
            promise.addListener(future -> {
                // A cancelled write reports neither success nor failure to the callback.
                if (future.isCancelled()) {
                    return;
                }
                if (future.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onFail(-2, future.cause());
                }
            });
            channel.writeAndFlush(req, promise);
            return promise;
        } catch (Exception e) {
            callback.onFail(-2, e);
        }
        return null;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return gid;
    }

    public void addListener(ConnectListener listener) {
        listeners.add(listener);
    }

    public void setConnector(Reconnector connector) {
        this.connector = connector;
        connector.setConnection(this);
    }

    public void removeListener(ConnectListener listener) {
        listeners.remove(listener);
    }

    public void setState(ConnectStrategy state) {
        this.state = state;
    }

    public ServerAddress getServer() {
        return server;
    }

    public ServerAddress pickServer() {
        return ConnectionRegistry.getIpProvider();
    }

    /**
     * onFail receives one of the negative codes from writeRequest along with the cause.
     */
    public interface SendCallback {
        void onSuccess();

        void onFail(int code, Throwable cause);
    }
}
