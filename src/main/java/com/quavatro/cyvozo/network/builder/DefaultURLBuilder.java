/*
 * Default URLBuilder. parse() stores the priority, maps the URL key through parseUrlInterceptor,
 * and fills params either from a ParamEntityInternal's map or by reading the entity's public
 * instance fields through reflection; the getters then hand these to the request code. Common
 * params set through setAtomParamsMap are kept apart from params and are left out of the cache
 * key. Subclasses override parseUrlInterceptor, parseParams, urlEncryption and getHeaderMap to
 * change the lookup, the parameters and the headers.
 */
package com.quavatro.cyvozo.network.builder;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Takes the URL key as the URL itself and the entity's public fields as the parameters.
 * Subclasses change the URL lookup, the parameters and the headers.
 */
public class DefaultURLBuilder implements URLBuilder {

    /**
     * Five minutes, that is 300000 ms, returned by getCacheTimeout.
     */
    public static final long DEFAULT_CACHE_TIMEOUT = TimeUnit.MINUTES.toMillis(5);

    public boolean parseSuccess;
    public String url;
    public Map<String, String> commonParams = Collections.emptyMap();
    public final Map<String, Object> params = new LinkedHashMap<>();
    public Priority priority = Priority.NORMAL;
    public byte reqType;

    public void setRequestType(byte reqType) {
        this.reqType = reqType;
    }

    /** The parameters every request of this builder carries in its URL. */
    public void setAtomParamsMap(Map<String, String> atomParams) {
        commonParams = atomParams == null ? Collections.<String, String>emptyMap() : atomParams;
    }

    public String parseUrlInterceptor(String url) {
        return url;
    }

    /**
     * Copies each field's current value under its key; an IllegalAccessException ends the loop and
     * keeps the entries already copied.
     */
    public void parseParams(Map<String, Field> fieldsMap, IParamEntity paramEntity, Map<String, Object> entityMap) {
        try {
            for (Map.Entry<String, Field> entry : fieldsMap.entrySet()) {
                entityMap.put(entry.getKey(), entry.getValue().get(paramEntity));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parse(IParamEntity entity, String urlKey, Priority priority) {
        this.priority = priority;
        url = parseUrlInterceptor(urlKey);
        // Cleared first so a builder parsed twice does not keep the parameters of the earlier
        // entity.
        params.clear();
        if (entity instanceof ParamEntityInternal) {
            Map<String, String> map = ((ParamEntityInternal) entity).paramsMap;
            if (map != null) {
                params.putAll(map);
            }
        } else {
            Map<String, Field> fields = new LinkedHashMap<>();
            // Walks from the entity's class up to, but not including, Object. Superclasses come
            // later, so a superclass field whose key matches a subclass field replaces that field,
            // though the key keeps its first position.
            for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                        SerializedName name = field.getAnnotation(SerializedName.class);
                        // A Gson @SerializedName value is used as the key, otherwise the field
                        // name.
                        fields.put(name != null ? name.value() : field.getName(), field);
                    }
                }
            }
            parseParams(fields, entity, params);
        }
        // Only a null or empty URL counts as failure; the parameters play no part.
        parseSuccess = !TextUtils.isEmpty(url);
    }

    @Override
    public boolean isParseSuccess() {
        return parseSuccess;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getCommonParams() {
        return commonParams;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String urlEncryption(String url) {
        return url;
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        return new LinkedHashMap<>();
    }

    @Override
    public boolean isReTry() {
        return false;
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        return null;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public byte getReqType() {
        return reqType;
    }

    @Override
    public String getCacheKey() {
        // The key is the URL with only params appended as a query, so requests that differ just in
        // their common params share one cache entry.
        return URLBuilderHelper.ins().getUrlStr(url, Collections.<String, String>emptyMap(), params);
    }

    @Override
    public long getCacheTimeout() {
        return DEFAULT_CACHE_TIMEOUT;
    }
}
