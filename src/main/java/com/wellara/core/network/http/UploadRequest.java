/*
 * Plain holder of an upload's target URL, local file path, content type and headers.
 */
package com.wellara.core.network.http;

import java.util.Map;

public class UploadRequest {
    public String reqUrl;
    public String filePath;
    public String contentType;
    public Map<String, String> headers;
}
