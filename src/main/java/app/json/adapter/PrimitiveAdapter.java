/*
 * Passes values whose class TypeUtils.isSimpleType accepts through unchanged in both directions,
 * leaving them for the JSON layer to handle as they are.
 */
package app.json.adapter;

import java.lang.reflect.Type;

import app.json.reflect.util.TypeUtils;

public final class PrimitiveAdapter implements TypeDeserializer, TypeSerializer {
    @Override // app.json.adapter.TypeDeserializer
    public final Object deserialize(Object obj, Type type) {
        return obj;
    }

    @Override // app.json.adapter.TypeDeserializer
    public final boolean supports(Class<?> cls) {
        return TypeUtils.isSimpleType(cls);
    }

    @Override // app.json.adapter.TypeSerializer
    public final Object serialize(Object obj) {
        return obj;
    }
}
