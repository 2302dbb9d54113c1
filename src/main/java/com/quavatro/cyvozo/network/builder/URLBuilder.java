package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

/**
 * Turns a request's param entity into its URL, parameters, headers and body type.
 */
public interface URLBuilder {

    /**
     * On a param entity class: the builder class (made with its no-argument constructor) and the
     * key it resolves to the request URL.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Path {
        Class<? extends URLBuilder> builder();

        String urlKey();
    }

    /** Fills this builder from the entity; urlKey is resolved to the URL. */
    void parse(IParamEntity entity, String urlKey, Priority priority);

    boolean isParseSuccess();

    String getUrl();

    Map<String, String> getCommonParams();

    Map<String, Object> getParams();

    String urlEncryption(String url);

    Map<String, String> getHeaderMap();

    boolean isReTry();

    RetryStrategy getRetryStrategy();

    Priority getPriority();

    /** Body type of POST and PUT, codes as in HttpWorker.reqNetWork. */
    byte getReqType();

    String getCacheKey();

    /** Milliseconds a cached reply stays usable. */
    long getCacheTimeout();
}
