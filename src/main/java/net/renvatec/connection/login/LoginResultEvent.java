/*
 * Immutable result of one login reply, fired as a user event: whether the result code counted as
 * success, the code itself, and the time since the attempt started.
 */
package net.renvatec.connection.login;

import com.wellara.conn.core.uint.UInt16;

public class LoginResultEvent {

    public final boolean success;
    public final UInt16 resCode;
    public final long cost;

    public LoginResultEvent(boolean success,
                            UInt16 resCode,
                            long cost) {
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "LoginResultEvent{" +
                "success=" + success +
                ", resCode=" + resCode +
                ", cost=" + cost +
                '}';
    }
}
