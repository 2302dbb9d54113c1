package app.conn.message;

import org.json.JSONObject;

/**
 * Pairs a request with its reply. stampId writes the id into the request, and matches tests an
 * incoming message against it.
 */
public interface ResponseMatcher {
    void stampId(OutgoingRequest request, String msgId);

    boolean matches(OutgoingRequest request, JSONObject msg);
}
