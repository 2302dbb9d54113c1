/*
 * Immutable record of a timeout holding a code and a cost, with a toString that prints both.
 */
package app.schedule.backoff;

public class TimeoutEvent {

    public final int  code;
    public final long cost;

    public TimeoutEvent(int code, long cost) {
        this.code = code;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "TimeoutEvent{" +
                "code=" + code +
                ", cost=" + cost +
                '}';
    }
}
