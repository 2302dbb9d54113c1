/*
 * Unsubscribe-start event carrying only its base's subscribe ID.
 */
package http.backup.model;

public class UnsubscribeStartEvent extends SubscribeEvent {

    public UnsubscribeStartEvent(String subscribeId) {
        super(subscribeId);
    }

}
