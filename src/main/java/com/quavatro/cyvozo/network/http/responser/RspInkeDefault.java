/*
 * Parses a JSON reply into an entity of a given class with Gson. parser keeps the raw text first.
 * BaseInkeResponser's parser then reads the header and calls parserBody only when the success flag
 * is set.
 */
package com.quavatro.cyvozo.network.http.responser;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Success when "dm_error" is 0; "data" (or, without it, the whole body) is mapped to E.
 */
public class RspInkeDefault<E> extends BaseInkeResponser {

    public static final Gson GSON = new Gson();

    public final Class<E> mEntityClass;
    public E resultEntity;
    public String rawResult;

    public RspInkeDefault(Class<E> entityClass) {
        this.mEntityClass = entityClass;
    }

    @Override
    public void parser(String response) {
        rawResult = response;
        super.parser(response);
    }

    @Override
    public boolean isSuccess(JSONObject root) {
        // A reply without a dm_error field counts as code 0, so it passes as a success.
        errorCode = root.optInt("dm_error", 0);
        errorMessage = root.optString("error_msg", "");
        return errorCode == 0;
    }

    @Override
    public boolean parserBody(String body, JSONObject root) {
        JSONObject data = root.optJSONObject("data");
        // If there is no "data" object, the whole body is mapped instead. A null result from Gson
        // marks the reply as failed.
        resultEntity = GSON.fromJson(data != null ? data.toString() : body, mEntityClass);
        return resultEntity != null;
    }

    public E getResultEntity() {
        return resultEntity;
    }

    public String getRawResult() {
        return rawResult;
    }
}
