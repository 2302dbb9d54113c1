/*
 * Maps a Date to its millisecond count boxed as a Long and back, so a Date at 1000 ms becomes
 * 1000L.
 */
package app.json.adapter;

import java.lang.reflect.Type;
import java.util.Date;

public final class DateAdapter implements TypeDeserializer, TypeSerializer {
    @Override // app.json.adapter.TypeDeserializer
    public final Object deserialize(Object obj, Type type) {
        // The input must already be a Long; an Integer here throws ClassCastException.
        return new Date(((Long) obj).longValue());
    }

    @Override // app.json.adapter.TypeDeserializer
    public final boolean supports(Class<?> cls) {
        return Date.class.isAssignableFrom(cls);
    }

    @Override // app.json.adapter.TypeSerializer
    public final Object serialize(Object obj) {
        return Long.valueOf(((Date) obj).getTime());
    }
}
