/*
 * Turns Java values into JSON text: toSerializable reduces an object to simple values, lists or
 * maps through the first registered TypeSerializer that supports its class and returns non-null.
 * toJson then emits that result as a quoted string, an array a or an object b, and rejects
 * anything else.
 */
package app.json.adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import app.json.reflect.util.TypeUtils;

import org.json.alipay.a;
import org.json.alipay.b;

public final class JsonSerializer {
    /**
     * Checked in order; ReflectiveObjectAdapter is last and turns any object no earlier adapter
     * handled into a map of its fields.
     */
    public static List<TypeSerializer> serializers = new ArrayList();

    static {
        serializers.add(new PrimitiveAdapter());
        serializers.add(new EnumAdapter());
        serializers.add(new DateAdapter());
        serializers.add(new MapAdapter());
        serializers.add(new CollectionAdapter());
        serializers.add(new ArrayAdapter());
        serializers.add(new ReflectiveObjectAdapter());
    }

    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        Object serializable = toSerializable(obj);
        if (TypeUtils.isSimpleType(serializable.getClass())) {
            // A simple value is written through b.c on its string form rather than being wrapped
            // in an array or object.
            return b.c(serializable.toString());
        }
        if (Collection.class.isAssignableFrom(serializable.getClass())) {
            return new a((List) serializable).toString();
        }
        if (!Map.class.isAssignableFrom(serializable.getClass())) {
            throw new IllegalArgumentException("Unsupported Class : " + serializable.getClass());
        }
        return new b((Map) serializable).toString();
    }

    public static Object toSerializable(Object obj) {
        Object serialized;
        if (obj == null) {
            return null;
        }
        for (TypeSerializer typeSerializer : serializers) {
            if (typeSerializer.supports(obj.getClass()) && (serialized = typeSerializer.serialize(obj)) != null) {
                return serialized;
            }
        }
        throw new IllegalArgumentException("Unsupported Class : " + obj.getClass());
    }
}
