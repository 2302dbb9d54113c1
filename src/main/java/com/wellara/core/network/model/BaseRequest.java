package com.wellara.core.network.model;

import com.wellara.core.network.IKNetworkManager;

import java.util.Map;

/**
 * One request. The fields here are transient, so a FORM_DATA body holds only a subclass's own
 * fields plus reqBody.
 */
public class BaseRequest {
    public transient String reqUrl;
    public transient IKNetworkManager.REQ_TYPE reqType;
    public transient IKNetworkManager.BUILD_TYPE buildType = IKNetworkManager.BUILD_TYPE.JSON;
    public transient Map<String, Object> reqBody;
    public transient Map<String, Object> extInfo;
    public transient Map<String, String> headers;
    /** When true the body is parsed into the response's entity; otherwise the raw text is handed on. */
    public transient boolean needParse = true;
}
