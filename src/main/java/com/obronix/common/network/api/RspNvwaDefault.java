/*
 * Parses responses for the network layer. isSuccess reads the status fields, triggers any jump
 * dialog and reports every status to the HttpInterceptor. parserBody maps the payload into the
 * entity class with a Gson instance that uses BooleanDeserializer for booleans.
 */
package com.obronix.common.network.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.responser.BaseInkeResponser;
import com.obronix.common.network.gson.BooleanDeserializer;

import org.json.JSONObject;

import framework.support.service.ServiceRegistry;

public class RspNvwaDefault<E> extends BaseInkeResponser {

    public static final String TAG = RspNvwaDefault.class.getSimpleName();
    public       Class<E>   mEntityClass;
    public E resultEntity;
    public JumpEntity jumpEntity;
    public Gson gson;

    public final int JUMP_CODE = 302;

    public final String KEY_DATA = "data";
    public final String KEY_JUMP = "jump";

    @Override
    public String getErrorMessage() {
        IKLog.i(TAG, "errorCode:" + errorCode + "---errorMessage:" + super.getErrorMessage());
        // Only errorCode -1 with a non-empty parent message is replaced, by a fixed prompt to
        // check the network and retry. Every other case returns the parent message.
        if( errorCode == -1 && !TextUtils.isEmpty(super.getErrorMessage())) {
            return "请检查网络后重试";
        }
        return super.getErrorMessage();
    }

    public RspNvwaDefault(Class<E> mEntityClass) {
        super();
        this.mEntityClass = mEntityClass;
        BooleanDeserializer deserializer = new BooleanDeserializer();
        // Registered for both Boolean and boolean, so wrapper and primitive fields decode alike.
        gson = new GsonBuilder().registerTypeAdapter(Boolean.class, deserializer).registerTypeAdapter(Boolean.TYPE,deserializer).create();
    }

    public E getResultEntity() {
        return resultEntity;
    }

    @Override
    public boolean parserBody(String body, JSONObject root) {

        // If "data" is present, only that object is mapped; a "data" that is no object maps to
        // nothing. Otherwise the whole body is mapped to E.
        if (root.has(KEY_DATA)) {
            JSONObject data = root.optJSONObject(KEY_DATA);
            resultEntity = data != null ? gson.fromJson(data.toString(), mEntityClass) : null;
        }  else {
            resultEntity = gson.fromJson(body, mEntityClass);
        }
        // Returns true only when mapping produced an object.
        return resultEntity != null;
    }

    @Override
    public boolean isSuccess(JSONObject root) {
        if (root != null) {
            // 处理系统跳转信息
            if(root.has(KEY_JUMP)) {
                JSONObject jumpRoot = root.optJSONObject(KEY_JUMP);
                if (jumpRoot != null) {
                    // The jump object is decoded with a plain Gson, without the boolean
                    // deserializer.
                    jumpEntity = new Gson().fromJson(jumpRoot.toString(), JumpEntity.class);
                }
            }

            //执行跳转功能
            if(jumpEntity != null && !jumpEntity.url.isEmpty()) {
                HttpInterceptor httpInterceptor = ServiceRegistry.getInstance().getService(NvwaNetworkService.class).getHttpInterceptor();
                if (httpInterceptor != null) {
                    // A jump is acted on whenever its url is non-empty, whatever the status code.
                    httpInterceptor.excuteGlobalDialog(jumpEntity);
                }
            }

        }

        // Example: {"dm_error":0} gives errorCode 0 and the default message, so the call succeeds.
        // A missing "dm_error" also counts as 0.
        errorCode = root.optInt("dm_error", 0);
        errorMessage = root.optString("error_msg", "网络不稳定，请重试");


        HttpInterceptor httpInterceptor = ServiceRegistry.getInstance().getService(NvwaNetworkService.class).getHttpInterceptor();
        if (httpInterceptor != null) {
            // The interceptor sees every status, success included.
            httpInterceptor.excute(errorCode, errorMessage);
        }
        return errorCode == 0;
    }

    public void setResultEntity(E results) {
        this.resultEntity = results;
    }

    @Override
    public boolean isSuccess() {
        // Returns the isSuccess field inherited from the parent; nothing in this class sets it.
        return isSuccess;
    }
}
