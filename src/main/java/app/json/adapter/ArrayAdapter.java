/*
 * Converts between Java arrays and the parsed JSON array type a. Deserializing builds a typed
 * array element by element through JsonDeserializer. Serializing turns an object array into an
 * ArrayList of values from JsonSerializer.toSerializable.
 */
package app.json.adapter;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.alipay.a;

public final class ArrayAdapter implements TypeDeserializer, TypeSerializer {
    @Override // app.json.adapter.TypeDeserializer
    public final Object deserialize(Object obj, Type type) {
        // Returning null for any input that is not an a lets JsonDeserializer try the next adapter
        // in its list.
        if (!obj.getClass().equals(a.class)) {
            return null;
        }
        a jsonArray = (a) obj;
        if (!(type instanceof GenericArrayType)) {
            Class<?> componentType = ((Class) type).getComponentType();
            int length = jsonArray.a();
            Object newInstance = Array.newInstance(componentType, length);
            for (int i = 0; i < length; i++) {
                // Each element is decoded against the component type, so for String[] every
                // element is requested as String.
                Array.set(newInstance, i, JsonDeserializer.deserializeValue(jsonArray.a(i), componentType));
            }
            return newInstance;
        }
        throw new IllegalArgumentException("Does not support generic array!");
    }

    @Override // app.json.adapter.TypeDeserializer
    public final boolean supports(Class<?> cls) {
        return cls.isArray();
    }

    @Override // app.json.adapter.TypeSerializer
    public final Object serialize(Object obj) {
        Object[] objArr = (Object[]) obj;
        ArrayList arrayList = new ArrayList();
        for (Object element : objArr) {
            arrayList.add(JsonSerializer.toSerializable(element));
        }
        return arrayList;
    }
}
