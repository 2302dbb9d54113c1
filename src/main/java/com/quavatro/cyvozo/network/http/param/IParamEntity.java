package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.network.builder.URLBuilder;

/**
 * A request's parameters: its public fields, sent through the URLBuilder set here or the one its
 * @URLBuilder.Path names.
 */
public interface IParamEntity {
    void builder(URLBuilder builder);

    /** The builder set with builder(...), or null. */
    URLBuilder getBuilder();
}
