/*
 * Turns JSON text into Java values: fromJson parses the text into the array type a or object type
 * b, then deserializeValue offers the result to each registered TypeDeserializer in list order.
 * The first adapter that supports the target class and returns non-null wins; if none does, the
 * result is null.
 */
package app.json.adapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.json.reflect.util.TypeUtils;

import org.json.alipay.a;
import org.json.alipay.b;

public final class JsonDeserializer {
    /**
     * ReflectiveObjectAdapter supports every class, so it must stay last; anything placed after it
     * runs only when it returns null.
     */
    public static List<TypeDeserializer> deserializers = new ArrayList();

    static {
        deserializers.add(new PrimitiveAdapter());
        deserializers.add(new EnumAdapter());
        deserializers.add(new DateAdapter());
        deserializers.add(new MapAdapter());
        deserializers.add(new SetAdapter());
        deserializers.add(new CollectionAdapter());
        deserializers.add(new ArrayAdapter());
        deserializers.add(new ReflectiveObjectAdapter());
    }

    public static final <T> T deserializeValue(Object obj, Type type) {
        T t;
        for (TypeDeserializer typeDeserializer : deserializers) {
            if (typeDeserializer.supports(TypeUtils.toClass(type)) && (t = (T) typeDeserializer.deserialize(obj, type)) != null) {
                return t;
            }
        }
        return null;
    }

    public static final Object fromJson(String str, Type type) {
        Object parsed;
        if (str == null || str.length() == 0) {
            return null;
        }
        String trim = str.trim();
        // Text neither bracketed as an array nor braced as an object, such as a bare number, is
        // handed on as the trimmed string.
        if (!trim.startsWith("[") || !trim.endsWith("]")) {
            if (!trim.startsWith("{") || !trim.endsWith("}")) {
                parsed = null;
            } else {
                parsed = new b(trim);
            }
        } else {
            parsed = new a(trim);
        }
        return deserializeValue(parsed == null ? trim : parsed, type);
    }
}
