/*
 * Abstract handle that the send methods return; NOOP is one shared instance.
 */
package app.conn.message;

public abstract class Cancelable {
    public static final Cancelable NOOP = new Cancelable() {

    };

    public static Cancelable of(final Runnable runnable) {
        return new Cancelable() {

        };
    }
}
