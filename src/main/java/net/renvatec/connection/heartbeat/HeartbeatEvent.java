/*
 * Carries one heartbeat round-trip time, measured from the last successful send to the arrival of
 * the reply.
 */
package net.renvatec.connection.heartbeat;

public class HeartbeatEvent {

    public final long rtt;

    public HeartbeatEvent(long rtt) {
        this.rtt = rtt;
    }

    @Override
    public String toString() {
        return "HeartbeatEvent{" +
                "rtt=" + rtt +
                '}';
    }
}
