/*
 * Static helpers for building and converting collections: pair and dict build a read-only,
 * insertion-ordered map from key-value pairs and reject null keys, while map converts each element
 * of a list through an Rx function into a new list.
 */
package com.quavatro.cyvozo.base.utils.collection;

import android.util.Pair;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

public class CollectionUtils {

    /**
     * Throws on any instantiation, so the class serves only its static methods.
     */
    public CollectionUtils() {
        throw new AssertionError();
    }

    @SafeVarargs
    public static <K, V> Map<K, V> dict(Pair<K, V>... pairs) {
        LinkedHashMap<K, V> out = new LinkedHashMap<>();
        for (Pair<K, V> pair : pairs) {
            K k = Preconditions.checkNotNull(pair.first);
            V v = pair.second;
            out.put(k, v);
        }
        // A repeated key keeps the last value at the first key's position, e.g. dict(pair("a",1),
        // pair("b",2), pair("a",3)) gives {a=3, b=2}.
        return Collections.unmodifiableMap(out);
    }

    public static <V> boolean isEmpty(Collection<V> list) {
        // A null collection counts as empty.
        return null == list || list.isEmpty();
    }

    public static <F, T> List<T> map(List<F> originList, Func1<? super F, T> converter) {
        // originList must not be null; the result keeps its size and order.
        ArrayList<T> list = new ArrayList<>(originList.size());
        for (F f : originList) {
            list.add(converter.call(f));
        }
        return list;
    }

    public static <K, V> Pair<K, V> pair(K key, V value) {
        return Pair.create(Preconditions.checkNotNull(key), value);
    }

}
