/*
 * Parses a whole response body into entityClass and keeps the result for getResultEntity.
 */
package com.wellara.core.network.model;

import com.quavatro.cyvozo.json.Jsons;

import org.json.JSONObject;

/**
 * Maps the whole response body to T.
 */
public class BaseResponse<T> {
    public final Class<T> entityClass;
    public T resultEntity;

    public BaseResponse(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    public boolean parserBody(String body, JSONObject root) {
        resultEntity = Jsons.parseJson(body, entityClass);
        // A null from the parser reads as failure and also replaces any earlier result.
        return resultEntity != null;
    }

    public T getResultEntity() {
        return resultEntity;
    }
}
