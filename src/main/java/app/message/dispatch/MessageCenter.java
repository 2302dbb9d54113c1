/*
 * Routes JSON messages to listeners registered by event name and message type. dispatchFiltered
 * splits protocol text into JSON objects, and each object the predicate accepts goes to every
 * MessageRoute. Each route then decides whether its own listener fires. The shared singleton keeps
 * routes in a CopyOnWriteArrayList, so routes can be added or removed while a dispatch is
 * iterating.
 */
package app.message.dispatch;

import app.conn.InkeProtocol;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.util.function.Predicate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenter {

    public static final MessageCenter INSTANCE = new MessageCenter();

    public List<MessageRoute> routes = new CopyOnWriteArrayList<>();

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The event name sits in "ev" inside the body "b". A missing body gives "", and a missing "ev"
     * also gives "" through optString.
     */
    public static String getEvent(JSONObject object) {
        JSONObject body = object.optJSONObject("b");

        if (body == null) {
            return "";
        }

        return body.optString("ev");
    }

    public void addRoute(String event, String type, MessageListener listener) {
        routes.add(new MessageRoute(event, type, listener));
    }

    /**
     * Removes every route whose listener is this exact instance, compared by identity. Removing
     * inside the loop works because the iterator walks a snapshot of the list.
     */
    public void removeRoute(MessageListener listener) {
        for (MessageRoute router : routes) {
            if (router.listener == listener) {
                routes.remove(router);
            }
        }
    }

    /**
     * Objects the filter rejects are only logged and never dispatched.
     */
    public final void dispatchFiltered(InkeProtocol protocol,
                                       Predicate<JSONObject> filter) {
        CommonUtils.parseJsonMessages(protocol.text, object -> {
            if (filter.test(object)) {
                dispatch(object);
            } else {
                Logger.warn("MsgCenter", "发现gid不一致的消息");
            }
        });
    }

    public final void dispatch(JSONObject object) {
        String      event = getEvent(object);
        // The array is null when "ms" is absent; each route handles that case itself.
        JSONArray array = object.optJSONArray("ms");

        for (MessageRoute router : routes) {
            router.dispatch(event, array, object);
        }
    }
}
