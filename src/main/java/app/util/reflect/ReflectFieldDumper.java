/*
 * Flattens an object's instance fields into an insertion-ordered map from dotted field paths to
 * values. collectFields stores simple values under their path and recurses into any other value.
 * Only fields declared by each value's own runtime class are read, not inherited ones.
 */
package app.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ReflectFieldDumper {

    /**
     * Matched by exact class; Field.get boxes primitive fields, so an int field counts as Integer.
     */
    public static final Set<Class<?>> SIMPLE_TYPES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            Object.class,
            String.class,
            Boolean.class,
            Character.class,
            Byte.class,
            Short.class,
            Integer.class,
            Long.class,
            Float.class,
            Double.class
    )));

    /**
     * 反射遍历obj的所有属性，并生成属性名到值的Map
     * @param obj 对像
     * @return 属性值Map
     */
    public static Map<String, Object> toMap(Object obj) {
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            collectFields(obj, result, null, Collections.newSetFromMap(new IdentityHashMap<>()));
            return result;
        } catch (IllegalAccessException e) {
            // should never happen, since we've already called `setAccessible(true)` on those fields
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 判断value是否是简单类型
     * @param value 待判断的值
     * @return 是否是简单类型
     */
    public static boolean isSimpleValue(Object value) {
        // An array is not simple, and an array class declares no fields, so array values add no
        // entries.
        return null == value || value instanceof Enum || SIMPLE_TYPES.contains(value.getClass());
    }


    /**
     * 递归收集非静态属性，嵌套属性名以"."连接
     * A field leading back to an object on the current chain (a cycle) is not followed.
     */
    public static void collectFields(Object obj,
                                      Map<String, Object> collector,
                                      String parentChain,
                                      Set<Object> chain) throws IllegalAccessException {
        // The set works by identity: a repeat of an ancestor stops here, while equal but distinct
        // objects still recurse.
        if (null == obj || !chain.add(obj)) {
            return;
        }
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            field.setAccessible(true);
            Object fieldValue = field.get(obj);
            // Example: field c inside field b of field a is named "a.b.c".
            String fullName = (null == parentChain) ? field.getName() : (parentChain + "." + field.getName());
            if (isSimpleValue(fieldValue)) {
                collector.put(fullName, fieldValue);
                continue;
            }
            collectFields(fieldValue, collector, fullName, chain);
        }
        // Removing the object on the way out lets one object reached through two sibling fields be
        // expanded under both names.
        chain.remove(obj);
    }


}
