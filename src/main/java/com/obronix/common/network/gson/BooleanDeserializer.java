/*
 * Gson deserializer for Boolean that accepts JSON booleans, numbers and strings.
 */
package com.obronix.common.network.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads booleans the server writes as true/false, 1/0 or "true"/"1".
 */
public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Objects and arrays are rejected with a parse error.
        if (!json.isJsonPrimitive()) {
            throw new JsonParseException("not a boolean: " + json);
        }
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.isNumber()) {
            // Any non-zero integer part is true; getAsInt drops the fraction, so 0.5 reads as
            // false.
            return value.getAsInt() != 0;
        }
        // Other strings, including "false", "0", "yes" and the empty string, read as false; "TRUE"
        // reads as true.
        String text = value.getAsString();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
