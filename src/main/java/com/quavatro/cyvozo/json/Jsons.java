/*
 * Static Gson helpers that turn failure into null. Null or empty input returns null without
 * parsing, and any exception thrown by Gson is caught and also gives null, so callers must
 * null-check. One shared Gson instance serves every call.
 */
package com.quavatro.cyvozo.json;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Jsons {
    public static final Gson gson = new Gson();

    /**
     * E is inferred from the call site and not checked against typeOfT. A mismatch surfaces as a
     * ClassCastException where the caller uses the result.
     */
    public static <E> E fromJson(String json, Type typeOfT) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            String errorMessage = "解析json过程中发生异常: json: + "
                    + json + " class: " + typeOfT.toString();
        }
        return null;
    }

    public static <E> E parseJson(String json, Class<E> classTarget) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, classTarget);
        } catch (Exception e) {
            String errorMessage = "解析json过程中发生异常: json: + "
                    + json + " class: " + classTarget.getName();
        }
        return null;
    }

    /**
     * Describes ArrayList<type> to Gson, so parseJson2List gets elements built as classTarget. The
     * owner type is null because ArrayList is a top-level class.
     */
    public static final class ListParameterizedType implements ParameterizedType {
        public Type type;

        private ListParameterizedType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

    }

    /**
     * For example, a two-object JSON array with Foo.class yields an ArrayList of two Foo.
     */
    public static <E> List<E> parseJson2List(String json, Class<E> classTarget) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, new ListParameterizedType(
                    classTarget));
        } catch (Exception e) {

        }
        return null;
    }


    public static String toJson(Object object) {
        return gson.toJson(object);
    }

}
