/*
 * Turns BaseRequest data into OkHttp request bodies for each build type: a JSON string sent as
 * plain text, a form built from the whole request, a JSON body from reqBody, or a single byte
 * array.
 */
package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.utils.NetworkLogger;
import com.quavatro.cyvozo.json.Jsons;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bridge two http layer
 */

public final class RequestBodyConvert {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType TEXT_ONLY = MediaType.parse("text/plain");


    public static RequestBody mapForBody(Map<String, Object> seriParam) {
        String body = "";
        // An empty map yields an empty text/plain body rather than "{}".
        if (seriParam.size() > 0) {
            body = Jsons.toJson(seriParam);
        }
        return RequestBody.create(TEXT, body);
    }


    public static RequestBody convertForForm(BaseRequest req) {

        FormBody.Builder formBuilder = new FormBody.Builder();

        // Serializes the entire request object, so each top-level field becomes a form field with
        // its value in string form; if parsing this fails, only reqBody fields are sent.
        String jsonBody = Jsons.toJson(req);

        NetworkLogger.d(jsonBody);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonBody);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                formBuilder.add(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (req.reqBody != null) {
            // reqBody entries are appended after the serialized fields, so a key present in both
            // is sent twice.
            for (String key : req.reqBody.keySet()) {
                formBuilder.add(key, req.reqBody.get(key).toString());
            }
        }

        return formBuilder.build();
    }

    public static RequestBody convertForJSON(BaseRequest req) {
        String byteParam = "";
        // A null or empty reqBody yields an empty body that still carries the JSON media type.
        if (null != req.reqBody && req.reqBody.size() > 0) {
            byteParam = Jsons.toJson(req.reqBody);
        }
        return RequestBody.create(JSON, byteParam);
    }

    public static RequestBody convertForByte(Map<String, Object> byteParam) {

        byte[] byteArray = new byte[]{};
        Iterator it = byteParam.keySet().iterator();
        // Allows at most one entry: none sends an empty byte array, one sends its value cast to
        // byte[] as text/plain.
        if (byteParam.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (it.hasNext()) {
            String key = (String) it.next();
            byteArray = (byte[]) byteParam.get(key);
        }

        return RequestBody.create(TEXT, byteArray);
    }
}
