/*
 * Base for response parsers: it holds the outcome of one request as error code and message, HTTP
 * headers, cache and success flags, and the request's parameter entity. Subclasses parse the raw
 * response, and parseHeader turns a header string into JSON while asking the subclass to judge
 * success from it.
 */
package com.quavatro.cyvozo.network.http.responser;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.param.IParamEntity;

import okhttp3.Headers;

import org.json.JSONObject;

public abstract class AbstractResponser implements Cloneable {
    public static final String TAG = AbstractResponser.class.getSimpleName();
    /**
     * Starts at -1 until a setter stores a real code.
     */
    public int errorCode = -1;
    public String errorMessage;

    public Headers headers;
    public boolean isCache = false; // 是否是缓存数据
    public boolean isSuccess = false; // 请求是否成功
    public IParamEntity paramEntity;

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public Headers getHeaders() {
        return this.headers;
    }

    /**
     * Returns the stored IParamEntity typed as Object, so callers must cast it.
     */
    public Object getParamEntity() {
        return this.paramEntity;
    }

    public abstract void parser(String response);

    public abstract boolean parserBody(String body, JSONObject header);

    public abstract boolean isSuccess(JSONObject header);

    /**
     * The result is never null: an empty JSONObject stands in when the header is blank or not
     * valid JSON.
     */
    public JSONObject parseHeader(String header) {
        JSONObject jsonHeader = null;
        // A null or empty header skips parsing entirely, so isSuccess keeps whatever value it had
        // before.
        if (!TextUtils.isEmpty(header)) {
            try {
                jsonHeader = new JSONObject(header);
                // The subclass decides success from the parsed JSON header.
                isSuccess = isSuccess(jsonHeader);
            } catch (Exception e) {
                // 无法解析为 JSON 时视为失败
                isSuccess = false;
                e.printStackTrace();
            }
        }

        // 如果获取header数据为空，那么置空
        if (jsonHeader == null) {
            jsonHeader = new JSONObject();
        }
        return jsonHeader;
    }


    public boolean isCache() {
        return this.isCache;
    }


    public boolean isSuccess() {
        return this.isSuccess;
    }


    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public void setParamEntity(IParamEntity paramEntity) {
        this.paramEntity = paramEntity;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    @Override
    public AbstractResponser clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the same headers and paramEntity
        // objects with the original.
        return (AbstractResponser) super.clone();
    }
}
