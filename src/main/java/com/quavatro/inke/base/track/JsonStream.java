package com.quavatro.inke.base.track;

import com.quavatro.cyvozo.base.utils.guava.Joiner;
import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.inke.base.track.utils.CollectionUtils;
import com.quavatro.inke.base.track.utils.StringUtils;

import java.util.List;

import common.function.Function;

public class JsonStream {
    /**
     * Writes one JSON document per line, joined with "\n". Elements that serialize to empty become
     * null and are skipped, so no blank lines appear.
     */
    public static <T> String toStreamJson(List<? extends T> list) {
        return Joiner.on("\n").skipNulls().join(CollectionUtils.map(list, new Function<T, String>() {
            @Override // common.function.Function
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
