package app.conn2;

/**
 * Unchecked, so strategies can hand it to failure callbacks without declaring it.
 */
public class ConnectException2 extends RuntimeException {
    public ConnectException2(String message) {
        super(message);
    }

    public ConnectException2(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectException2(Throwable cause) {
        super(cause);
    }

    /**
     * Always carries the fixed message "No Network".
     */
    public static class NoNetworkException extends ConnectException2 {
        public NoNetworkException() {
            super("No Network");
        }
    }

    public static class MessageException extends ConnectException2 {
        public MessageException(String message) {
            super(message);
        }
    }
}
