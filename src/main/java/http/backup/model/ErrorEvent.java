package http.backup.model;

/**
 * Adds nothing to SubscribeEvent beyond its own type.
 */
public class ErrorEvent extends SubscribeEvent {

    public ErrorEvent(String subscribeId) {
        super(subscribeId);
    }
}
