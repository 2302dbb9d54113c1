/*
 * Converts enum constants to their name and back, so a constant RED serializes to "RED" and "RED"
 * deserializes through Enum.valueOf.
 */
package app.json.adapter;

import java.lang.reflect.Type;

public final class EnumAdapter implements TypeDeserializer, TypeSerializer {
    @Override // app.json.adapter.TypeDeserializer
    public final Object deserialize(Object obj, Type type) {
        // A name with no matching constant makes Enum.valueOf throw IllegalArgumentException,
        // which propagates to the caller.
        return Enum.valueOf((Class) type, obj.toString());
    }

    @Override // app.json.adapter.TypeDeserializer
    public final boolean supports(Class<?> cls) {
        return Enum.class.isAssignableFrom(cls);
    }

    @Override // app.json.adapter.TypeSerializer
    public final Object serialize(Object obj) {
        return ((Enum) obj).name();
    }
}
