/*
 * Immutable event fired after a handshake reply, carrying whether it succeeded, the reply code and
 * the milliseconds since the request started.
 */
package net.renvatec.connection.handshake;

import com.wellara.conn.core.uint.UInt16;

public final class HandshakeResult
{
    public final boolean success;

    public final UInt16 resCode;

    public final long costMillis;

    public HandshakeResult( boolean success, UInt16 resCode, long costMillis )
    {
        this.success = success;
        this.resCode = resCode;
        this.costMillis = costMillis;
    }

    @Override
    public String toString()
    {
        return "HandshakeResultEvent{" + "success=" + success + ", resCode=" + resCode + ", cost=" + costMillis + '}';
    }
}
