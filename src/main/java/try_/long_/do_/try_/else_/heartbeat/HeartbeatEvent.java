package try_.long_.do_.try_.else_.heartbeat;

/**
 * Round-trip time measured from the last successful heartbeat write to the matching reply.
 */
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
