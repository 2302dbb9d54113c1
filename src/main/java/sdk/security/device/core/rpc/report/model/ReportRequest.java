/*
 * Plain data holder for a report request: app, token, action, a string-to-string parameter map,
 * and further string fields.
 */
package sdk.security.device.core.rpc.report.model;

import java.util.Map;

public class ReportRequest {
    public String appId;
    public String token;
    public String action;
    public Map<String, String> params;

    public String sign;
    public String nonce;

    public String key;
}
