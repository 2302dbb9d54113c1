/*
 * Keeps subscribed messages arriving over HTTP while the socket is down. When the channel goes
 * inactive, it waits 3 seconds and then repeatedly POSTs a serialized subscribe frame to a
 * randomly chosen backup URI. Each response body is split into frames, decoded, filtered against
 * the connection's recent-ID cache and handed to MessageCenter, and a BackupResult user event
 * reports the outcome and elapsed time. Polling stops on shutdown, on a closed connection, or on a
 * successful non-unsubscribe StateEvent for the same subscribe ID. The volatile subscribed flag
 * and the two futures are the shared state, and attempts are scheduled on one static scheduler
 * thread.
 */
package http.backup;

import android.os.SystemClock;
import android.text.TextUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import app.util.function.Consumer;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.conn.ConnectListener;
import app.conn.ConnectListenerDefaults;
import app.conn.InkeProtocol;
import app.model.address.ServerAddress;
import app.net.message.MessageReader;
import app.net.message.MessageWriter;
import app.net.message.MsgBodyDecoder;
import app.message.dispatch.MessageCenter;
import net.renvatec.connection.dedupe.RecentIdCache;
import net.renvatec.connection.dedupe.UniqueInboundHandler;
import net.renvatec.connection.dedupe.UniqueOutboundHandler;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.conn.session.Connection;
import net.renvatec.connection.subscribe.Subscriber;
import http.backup.model.BackupResult;
import http.backup.model.StateEvent;

/**
 * 连接断开后改用http请求订阅并拉取消息
 */
public class BackupTask implements ConnectListener {

    private static final String TAG = "HttpBackup";

    /**
     * Static, so all BackupTask instances share this one thread, and their attempts, including
     * blocking POSTs, run one after another.
     */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "HttpBackup"));

    public final Connection connection;
    public final Subscriber subscribe;
    public final UniqueInboundHandler uniqueInbound;
    public final UniqueOutboundHandler uniqueOutbound;
    public final MessageReader frameReader;
    public final MsgBodyDecoder bodyDecoder;
    public final MessageWriter frameWriter;

    public volatile Future<?> subscribeFuture;//订阅的定时器
    public volatile Future<?> retryFuture = null;//预发送定时器
    /**
     * Raised only by the delayed start task and cleared by cancelSubscribe; runBackup checks it
     * before the POST, after it, and before rescheduling.
     */
    public volatile boolean subscribed = false;//标识是否主动订阅

    public BackupTask(final Connection connection, final Subscriber subscribe) {
        this.connection = connection;
        this.subscribe = subscribe;
        // Both dedupe handlers get the connection's one cache, so addMaxId on outgoing frames and
        // isDuplicate on incoming ones act on shared data.
        RecentIdCache recentIdCache = connection.getRecentIds();
        this.frameReader = new MessageReader();
        this.bodyDecoder = new MsgBodyDecoder(connection);
        this.uniqueInbound = new UniqueInboundHandler(recentIdCache);
        this.uniqueOutbound = new UniqueOutboundHandler(recentIdCache);
        this.frameWriter = new MessageWriter();
    }

    //订阅协议
    public void delaySubscribe() {
        Logger.warn(TAG, "delaySubscribe, subscribeID = " + subscribe.getSubscribeId());
        // Cancelling first drops any earlier pending start, so repeated calls restart the 3-second
        // wait instead of stacking tasks.
        cancelSubscribe();
        subscribeFuture = scheduler.schedule(() -> {
            // Raised inside the task, so a cancel during the wait leaves polling off.
            subscribed = true;
            runBackup();
        }, 3, TimeUnit.SECONDS);
    }

    //取消订阅协议
    public void cancelSubscribe() {
        Logger.warn(TAG, "cancelSubscribe, subscribeID = " + subscribe.getSubscribeId());
        // A run already in progress schedules no retry after its POST, so a re-armed start is the
        // only loop.
        subscribed = false;
        CommonUtils.cancelFuture(subscribeFuture);
        CommonUtils.cancelFuture(retryFuture);
    }

    //通过http备份地址发送订阅数据
    public final void runBackup() {

        final String subscribeId = subscribe.getSubscribeId();

        if (!subscribed) {
            //取消订阅
            Logger.info(TAG, "is cancel, subscribeID = " + subscribeId);
            return;
        }

        // A closed connection ends polling: this return schedules no retry.
        if (connection.isClosed()) {
            Logger.info(TAG, "conn hasShutdown, subscribeID = " + subscribeId);
            return;
        }

        // This check and the empty-URI check retry every 3 seconds without a POST or a
        // BackupResult event, because they return before the try block.
        if (!CommonUtils.isNetworkAvailable()) {
            Logger.info(TAG, "no network, subscribeID = " + subscribeId);
            retryFuture = scheduler.schedule(this::runBackup, 3, TimeUnit.SECONDS);
            return;
        }

        //获取backup地址
        String single_backup_uri = BackupUriManager.getUri();

        // getUri returns null when no hosts are stored, and isEmpty treats that like an empty
        // string.
        if (TextUtils.isEmpty(single_backup_uri)) {
            Logger.debug(TAG, "single_backup_uri is empty, subscribeID = " + subscribeId);
            retryFuture = scheduler.schedule(this::runBackup, 3, TimeUnit.SECONDS);
            return;
        }

        Logger.info(TAG, String.format(Locale.US, "HttpBackup -> single_backup_uri = %s, subscribeID = %s", single_backup_uri, subscribeId));

        long startTime = 0L;
        try {
            byte[] content = buildPayload();
            startTime = SystemClock.elapsedRealtime();
            // Blocks the scheduler thread until a reply or a timeout; a non-200 status arrives as
            // an exception and takes the catch path.
            byte[] res = HttpClient.post(single_backup_uri, content);
            long costTime = SystemClock.elapsedRealtime() - startTime;
            if (res != null) {
                // Re-checked after the blocking POST, so a response that lands after
                // cancelSubscribe is neither dispatched nor reported.
                if (subscribed) {
                    final int messageCount = handleResponse(res);
                    //http备份结果上抛
                    connection.fireUserEvent(new BackupResult(true, messageCount, "", costTime));
                }
            }
        } catch (Exception e) {
            // Covers buildPayload and the POST; parse errors are caught inside handleResponse,
            // which reports success with 0 messages instead.
            long costTime = SystemClock.elapsedRealtime() - startTime;
            //http备份结果上抛
            connection.fireUserEvent(new BackupResult(false, 0, e.getMessage(), costTime));
            Logger.debug(TAG, String.format(Locale.US, "http备份失败 error = %s, subscribeID = %s", e.getMessage(), subscribeId));
        } finally {
            // Every attempt that reaches the POST, successful or not, schedules the next one
            // unless it was cancelled meanwhile. The 3-second gap is measured from the end of the
            // previous attempt.
            if (subscribed) {
                retryFuture = scheduler.schedule(this::runBackup, 3, TimeUnit.SECONDS);
            }
        }
    }

    @Override
    public void onChannelActive() {
        ConnectListenerDefaults.onChannelActive(this);
    }

    @Override
    public void onChannelInActive() {
        // Every channel drop re-arms polling after the 3-second delay.
        delaySubscribe();
    }

    @Override
    public void onShutdown() {
        cancelSubscribe();
    }

    @Override
    public void onUserEvent(Object event) {
        if (!(event instanceof StateEvent)) {
            return;
        }
        final StateEvent stateEvent = (StateEvent) event;
        if (!TextUtils.equals(stateEvent.subscribeId, subscribe.getSubscribeId())) {
            return;
        }
        // Stopping cancels both the pending start and the retry loop; a later channel drop re-arms
        // them through delaySubscribe.
        if (stateEvent.action != Subscriber.UNSUBSCRIBE_ACTION && stateEvent.success) {
            //先取消重发定时器
            cancelSubscribe();
        }
    }

    @Override
    public void onChannelRead(InkeProtocol frame) {
        ConnectListenerDefaults.onChannelRead(this, frame);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ConnectListenerDefaults.onExceptionCaught(this, cause);
    }

    @Override
    public void onConnectStart() {
        ConnectListenerDefaults.onConnectStart(this);
    }

    @Override
    public void onConnectSuccess(ServerAddress address, long serverTime) {
        ConnectListenerDefaults.onConnectSuccess(this, address, serverTime);
    }

    @Override
    public void onConnectFailed(Throwable error, long cost) {
        ConnectListenerDefaults.onConnectFailed(this, error, cost);
    }

    @Override
    public void onConnectCanceled(ServerAddress address, long serverTime) {
        ConnectListenerDefaults.onConnectCanceled(this, address, serverTime);
    }

    /**
     * 处理回执
     *
     * @return 解析出的消息条数, 解析失败时为0
     */
    public final int handleResponse(final byte[] content) {
        String subscribeId = subscribe.getSubscribeId();
        Logger.info(TAG, String.format(Locale.US, "success = %d, subscribeID = %s", content.length, subscribeId));
        //解析回执消息
        try {
            // The filter accepts every message. If decoding throws partway, frames already
            // dispatched stay dispatched, while the count reported becomes 0.
            return consumeMessages(content, msg -> MessageCenter.getInstance().dispatchFiltered(msg, b0 -> true));
        } catch (Exception ex) {
            Logger.error(TAG, "解析回执消息失败, subscribeID = " + subscribeId, ex);
            return 0;
        }
    }

    public final byte[] buildPayload() {
        final Subscriber subscribe = this.subscribe;
        // A fresh subscribe frame is built for every attempt, then passed through the outbound
        // dedupe handler before serialization.
        InkeProtocol frame = subscribe.buildSubscribeMessage(connection, Subscriber.SUBSCRIBE_ACTION, subscribe.getSubscribeId());
        uniqueOutbound.addMaxId(frame);
        return frameWriter.serializeMessage(frame);
    }

    /**
     * Counts every decoded frame, duplicates included: a body with 3 frames, 1 of them a
     * duplicate, returns 3 but passes 2 to the consumer.
     */
    public final int consumeMessages(final byte[] content, final Consumer<InkeProtocol> consumer) {
        int count = 0;
        ByteBuf reader = Unpooled.wrappedBuffer(content);
        try {
            while (true) {
                // One buffer is read repeatedly, and the loop ends at the first null from the
                // reader.
                InkeProtocol message = frameReader.decode(null, reader);
                if (message == null) {
                    break;
                }
                count++;
                // Decoded before the duplicate check, so isDuplicate sees the decoded frame.
                bodyDecoder.decodeBody(message);
                if (uniqueInbound.isDuplicate(message)) {
                    continue;
                }
                Logger.info(TAG, String.format("http备份成功, subscribeID = %s, msg = %s", subscribe.getSubscribeId(), message));
                consumer.accept(message);
            }
        } finally {
            // Runs even when decoding throws, so the wrapped buffer is released on every path.
            reader.release();
        }
        return count;
    }

}
