/*
 * Unchecked exceptions for connection failures, built from a message, a cause or both; the nested
 * subclasses mark a missing network with a fixed message, and a failure given only as text.
 */
package app.conn;

public class ConnectException extends RuntimeException {
    public ConnectException(String message) {
        super(message);
    }

    public ConnectException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectException(Throwable cause) {
        super(cause);
    }

    public static class NoNetworkException extends ConnectException {
        public NoNetworkException() {
            super("No Network");
        }
    }

    public static class MessageException extends ConnectException {
        public MessageException(String message) {
            super(message);
        }
    }
}
