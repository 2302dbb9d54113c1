/*
 * Static counterparts to each ConnectListener callback, taking the listener as an extra first
 * argument. Every method body is empty, as the interface defaults are, so calling any of them has
 * no effect on the listener, its state or the connection.
 */
package app.conn;

import app.model.address.ServerAddress;

public final class ConnectListenerDefaults {

    public static void onUserEvent(ConnectListener listener, Object event) {
    }

    public static void onChannelInActive(ConnectListener listener) {
    }

    public static void onExceptionCaught(ConnectListener listener, Throwable cause) {
    }

    public static void onConnectFailed(ConnectListener listener, Throwable error, long duration) {
    }

    public static void onChannelRead(ConnectListener listener, InkeProtocol msg) {
    }

    public static void onConnectSuccess(ConnectListener listener, ServerAddress address, long duration) {
    }

    public static void onConnectStart(ConnectListener listener) {
    }

    public static void onChannelActive(ConnectListener listener) {
    }

    public static void onConnectCanceled(ConnectListener listener, ServerAddress address, long duration) {
    }

    public static void onShutdown(ConnectListener listener) {
    }
}
