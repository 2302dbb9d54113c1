package http.backup.model;

/**
 * Adds nothing to SubscribeEvent beyond its own type.
 */
public class ConnectEvent extends SubscribeEvent {

    public ConnectEvent(String subscribeId) {
        super(subscribeId);
    }

}
