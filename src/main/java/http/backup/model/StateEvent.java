package http.backup.model;

import com.wellara.conn.core.uint.UInt16;

/**
 * BackupTask stops HTTP polling only when active is true and fromState is not
 * Subscriber.UNSUBSCRIBE_ACTION.
 */
public class StateEvent extends SubscribeEvent {

    //来源订阅状态
    public final UInt16 fromState;

    //是否状态生效
    public final boolean active;

    //当前订阅状态
    public final UInt16 toState;

    //触发订阅变化时间戳
    public final long timestamp;

    public StateEvent(UInt16 fromState, boolean active, UInt16 toState, long timestamp, String subscribeId) {
        super(subscribeId);
        this.fromState = fromState;
        this.active = active;
        this.toState = toState;
        this.timestamp = timestamp;
    }
}
