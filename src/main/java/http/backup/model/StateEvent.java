package http.backup.model;

import com.wellara.conn.core.uint.UInt16;

/**
 * BackupTask stops HTTP polling only when success is true and action is not
 * Subscriber.UNSUBSCRIBE_ACTION.
 */
public class StateEvent extends SubscribeEvent {

    //订阅动作
    public final UInt16 action;

    //是否成功
    public final boolean success;

    //回包的 rescode
    public final UInt16 rescode;

    //耗时
    public final long cost;

    public StateEvent(UInt16 action, boolean success, UInt16 rescode, long cost, String subscribeId) {
        super(subscribeId);
        this.action = action;
        this.success = success;
        this.rescode = rescode;
        this.cost = cost;
    }
}
