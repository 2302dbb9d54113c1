/*
 * Serializes each list element to JSON and joins the results with newlines, one record per line.
 * Elements whose JSON is empty are mapped to null and dropped by skipNulls, so no blank lines
 * appear.
 */
package com.quavatro.inke.base.track;

import com.google.common.base.Joiner;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.json.Jsons;

import java.util.List;

import rx.functions.Func1;

public class JsonStream {
    public static <T> String toStreamJson(List<? extends T> list) {
        return Joiner.on("\n").skipNulls().join(CollectionUtils.map(list, new Func1<T, String>() {
            @Override // rx.functions.Func1
            public String call(T t) {
                String json = Jsons.toJson(t);
                if (StringUtils.isEmpty(json)) {
                    return null;
                }
                return json;
            }
        }));
    }
}
