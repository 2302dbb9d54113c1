/*
 * Fallback adapter that maps any object to and from its instance fields by reflection. Serializing
 * walks the class and each superclass up to Object, putting each non-static field's non-null
 * converted value into a TreeMap keyed by field name, so keys come out sorted. Deserializing
 * creates the target through its no-argument constructor and fills each declared field whose name
 * the JSON object b holds.
 */
package app.json.adapter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import org.json.alipay.b;

public final class ReflectiveObjectAdapter implements TypeDeserializer, TypeSerializer {
    @Override // app.json.adapter.TypeSerializer
    public final Object serialize(Object obj) {
        try {
            Map treeMap = new TreeMap();
            Class cls = obj.getClass();
            while (true) {
                // A superclass field with the same name as a subclass field is visited later and
                // replaces the subclass entry in the map.
                Field[] declaredFields = cls.getDeclaredFields();
                if (cls.equals(Object.class)) {
                    return treeMap;
                }
                if (declaredFields != null && declaredFields.length > 0) {
                    for (Field field : declaredFields) {
                        Object value = null;
                        // Skips the outer-instance reference of inner classes, and static fields
                        if (field != null && obj != null && !"this$0".equals(field.getName()) && !Modifier.isStatic(field.getModifiers())) {
                            boolean accessible = field.isAccessible();
                            field.setAccessible(true);
                            Object fieldValue = field.get(obj);
                            if (fieldValue != null) {
                                field.setAccessible(accessible);
                                value = JsonSerializer.toSerializable(fieldValue);
                            }
                        }
                        // Null fields are left out, so they produce no JSON key at all.
                        if (value != null) {
                            treeMap.put(field.getName(), value);
                        }
                    }
                }
                cls = cls.getSuperclass();
            }
        } catch (Throwable th) {
            // Reflection failures such as IllegalAccessException leave unwrapped.
            throw sneakyThrow(th);
        }
    }

    @Override // app.json.adapter.TypeDeserializer
    public final Object deserialize(Object obj, Type type) {
        try {
            if (!obj.getClass().equals(b.class)) {
                return null;
            }
            Class cls = (Class) type;
            b jsonObject = (b) obj;
            // Needs an accessible no-argument constructor; otherwise newInstance throws and the
            // exception is rethrown unwrapped.
            Object newInstance = cls.newInstance();
            for (; !cls.equals(Object.class); cls = cls.getSuperclass()) {
                Field[] declaredFields = cls.getDeclaredFields();
                if (declaredFields != null && declaredFields.length > 0) {
                    for (Field field : declaredFields) {
                        String name = field.getName();
                        Type genericType = field.getGenericType();
                        // Fields not matched by jsonObject.b keep whatever value the constructor set;
                        // static fields are never set.
                        if (jsonObject.b(name) && !Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            // Passing the generic type lets adapters read type arguments, so a
                            // Set<Integer> field decodes its elements as Integer.
                            field.set(newInstance, JsonDeserializer.deserializeValue(jsonObject.a(name), genericType));
                        }
                    }
                }
            }
            return newInstance;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override // app.json.adapter.TypeDeserializer
    public final boolean supports(Class<?> cls) {
        // Accepts every class, which is why it sits last in both adapter lists.
        return true;
    }

    /**
     * Rethrows the throwable unwrapped, also when it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        // The cast to T is erased, so the original throwable leaves even when checked; the return
        // type only lets callers write throw.
        throw (T) th;
    }
}
