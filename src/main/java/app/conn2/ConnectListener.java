package app.conn2;

import app.model.address.ServerAddress;

/**
 * Lifecycle callbacks for one connection. Strategies report a start, then success, failure or
 * cancellation, with elapsed time.
 */
public interface ConnectListener {
    void onUserEvent(Object event);

    void onChannelInActive();

    void onExceptionCaught(Throwable cause);

    // 连接失败
    void onConnectFailed(Throwable e, long duration);

    void onChannelRead(InkeProtocol msg);

    // 连接成功
    void onConnectSuccess(ServerAddress address, long duration);

    // 调用connect 前被调用
    void onConnectStart();

    void onChannelActive();

    // 取消成功
    void onConnectCanceled(ServerAddress address, long duration);

    void onShutdown();

}
