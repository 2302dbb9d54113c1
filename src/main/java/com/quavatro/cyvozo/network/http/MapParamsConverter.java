/*
 * Turns a request's parameter map into an OkHttp RequestBody in one of several encodings, and
 * HttpWorker.reqNetWork picks the method from the URLBuilder's request type. The methods that
 * expect a single value throw when the map holds more than that.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.json.Jsons;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MapParamsConverter {
    public static final String TAG = "MapParamsConverter";

    public static RequestBody byte2ForBody(Map<String, Object> mapParams) {

        byte[] data = new byte[0];
        Iterator<String> it = mapParams.keySet().iterator();
        // At most one entry is allowed. An empty map sends a zero-length body, and a value that is
        // not a byte[] fails the cast.
        if (mapParams.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (it.hasNext()) {
            data = (byte[]) mapParams.get(it.next());
        }
        return RequestBody.create(OkHttpWorker.TEXT, data);
    }

    public static RequestBody map2ForBody(Map<String, Object> mapParams) {

        String jsonStr = "";
        // An empty map gives an empty text body instead of serialized JSON.
        if (mapParams.size() > 0) {
            jsonStr = Jsons.toJson(mapParams);
        }

        return RequestBody.create(OkHttpWorker.TEXT, jsonStr);
    }

    /**
     * Same as map2ForBody but labelled with the JSON media type.
     */
    public static RequestBody map2ForJSON(Map<String, Object> mapParams) {

        String jsonStr = "";
        if (mapParams.size() > 0) {
            jsonStr = Jsons.toJson(mapParams);
        }

        return RequestBody.create(OkHttpWorker.JSON, jsonStr);
    }


    /**
     * JsonArrayRequest 只能有且必须有一个参数
     */
    public static RequestBody map2ForJSONArray(Map<String, Object> mapParams) {
        // The key is dropped and only the value is serialized, so for a map holding one list the
        // body is just that list's JSON.
        if (1 != mapParams.size()) {
            throw new IllegalStateException("JsonArrayRequest 只能有且必须有一个参数");
        }
        String jsonStr = "";
        for (Object object : mapParams.values()) {
            jsonStr = Jsons.toJson(object);
        }
        return RequestBody.create(OkHttpWorker.JSON, jsonStr);
    }

    public static RequestBody map2FormData(Map<String, Object> mapParams) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // multipart form type
        builder.setType(MultipartBody.FORM);
        if (null == mapParams || 0 == mapParams.size()) {
            return builder.build();
        }
        for (Map.Entry<String, Object> param : mapParams.entrySet()) {
            String key = param.getKey();
            Object object = param.getValue();
            // Files become file parts named after the file; every other value is sent as its
            // toString(), and a null value is skipped.
            if (object instanceof File) {
                File file = (File) object;
                builder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
            } else if (object != null) {
                builder.addFormDataPart(param.getKey(), object.toString());
            }
        }
        return builder.build();
    }

    public static RequestBody map2Stream(Map<String, Object> mapParams) {
        if (null != mapParams) {
            // Only the first File in the map's iteration order is sent, as a raw body with no
            // media type, and all other entries are ignored.
            for (Map.Entry<String, Object> param : mapParams.entrySet()) {
                Object object = param.getValue();
                if (object instanceof File) {
                    File file = (File) object;
                    return RequestBody.create(null, file);
                }
            }
        }

        throw new IllegalArgumentException("必须有File参数");
    }

    /**
     * String  参数转 RequestBody
     */
    public static RequestBody stringForBody(Map<String, Object> mapParams) {
        String stringParam = "";
        Iterator<String> it = mapParams.keySet().iterator();
        // Follows the same single-entry rule as byte2ForBody, with the value cast to String. An
        // empty map sends an empty string.
        if (mapParams.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个String参数");
        }
        while (it.hasNext()) {
            stringParam = (String)mapParams.get(it.next());
        }
        return RequestBody.create(OkHttpWorker.TEXT, stringParam);
    }



}
