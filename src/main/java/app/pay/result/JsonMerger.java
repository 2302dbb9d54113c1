/*
 * Copies the keys of two JSON objects into a new one, the second overriding the first: {x:1,y:2}
 * and {y:3} give {x:1,y:3}.
 */
package app.pay.result;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMerger {

    public static JSONObject mergeJson(JSONObject a, JSONObject b) {
        JSONObject result = new JSONObject();
        try {
            for (JSONObject json : new JSONObject[]{a, b}) {
                // A null input is skipped, so two nulls give an empty object; a JSONException
                // returns the keys copied so far.
                if (json != null) {
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        result.put(key, json.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return result;
    }

}
