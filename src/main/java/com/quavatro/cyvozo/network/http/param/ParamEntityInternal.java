package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.network.builder.URLBuilder;

import java.util.Map;

/**
 * Entity for requests made from a plain URL and map; path is made by
 * URLBuilderFactory.buildParamEntityPath.
 */
public class ParamEntityInternal implements IParamEntity {
    public transient Map<String, String> paramsMap;
    public transient String path;
    private transient URLBuilder builder;

    @Override
    public void builder(URLBuilder builder) {
        this.builder = builder;
    }

    @Override
    public URLBuilder getBuilder() {
        return builder;
    }
}
