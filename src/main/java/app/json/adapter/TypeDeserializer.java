/*
 * Contract for converting parsed JSON into a target type; returning null from deserialize declines
 * the value.
 */
package app.json.adapter;

import java.lang.reflect.Type;

public interface TypeDeserializer {
    Object deserialize(Object obj, Type type);

    boolean supports(Class<?> cls);
}
