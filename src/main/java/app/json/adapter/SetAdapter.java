/*
 * Deserializes a JSON array a into a HashSet, decoding each element through JsonDeserializer
 * against the set's first type argument, or Object when the target is a raw class.
 */
package app.json.adapter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import org.json.alipay.a;

public final class SetAdapter implements TypeDeserializer {
    @Override // app.json.adapter.TypeDeserializer
    public final Object deserialize(Object obj, Type type) {
        if (!obj.getClass().equals(a.class)) {
            return null;
        }
        a jsonArray = (a) obj;
        HashSet hashSet = new HashSet();
        Type elementType = Object.class;
        if (type instanceof ParameterizedType) {
            elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        // Duplicates collapse, so [1,1,2] yields a two-element set, and element order is not kept.
        for (int i = 0; i < jsonArray.a(); i++) {
            hashSet.add(JsonDeserializer.deserializeValue(jsonArray.a(i), elementType));
        }
        return hashSet;
    }

    @Override // app.json.adapter.TypeDeserializer
    public final boolean supports(Class<?> cls) {
        return Set.class.isAssignableFrom(cls);
    }
}
