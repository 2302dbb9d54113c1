/*
 * Subscribe-start event carrying only its base's subscribe ID.
 */
package http.backup.model;

public class SubscribeStartEvent extends SubscribeEvent {

    public SubscribeStartEvent(String subscribeId) {
        super(subscribeId);
    }
}
