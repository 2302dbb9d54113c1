/*
 * Callback interface for connection lifecycle and channel events; every method has an empty
 * default, so an implementer overrides only the events it needs, such as start, success, failure
 * or cancel with the elapsed duration.
 */
package app.conn;

import app.model.address.ServerAddress;

public interface ConnectListener {
    default void onUserEvent(Object event) {
    }

    default void onChannelInActive() {
    }

    default void onExceptionCaught(Throwable cause) {
    }

    // 连接失败
    default void onConnectFailed(Throwable e, long duration) {
    }

    default void onChannelRead(InkeProtocol msg) {
    }

    // 连接成功
    default void onConnectSuccess(ServerAddress address, long duration) {
    }

    // 调用connect 前被调用
    default void onConnectStart() {
    }

    default void onChannelActive() {
    }

    // 取消成功
    default void onConnectCanceled(ServerAddress address, long duration) {
    }

    default void onShutdown() {
    }

}
