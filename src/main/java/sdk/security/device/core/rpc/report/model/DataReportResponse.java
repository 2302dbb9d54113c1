/*
 * Extends the base outcome with the fields a report returns. From them it derives a status code, a
 * return code that defaults to "0", and a result check.
 */
package sdk.security.device.core.rpc.report.model;

import sdk.security.device.core.rpc.util.ReportTextUtil;

public class DataReportResponse extends BaseResponse {
    public String returnCode;
    public String resultFlag;
    public String timestamp;
    public String appKey;
    public String reportKey;
    public String serverTime;
    public String requestId;
    public String extraInfo = "";
    public String traceId;

    /**
     * Success with an appKey gives 1 and success without one gives 2. Failure with the message
     * APPKEY_ERROR gives 3, and any other failure gives 2.
     */
    public int getStatus() {
        if (success) {
            if (ReportTextUtil.isEmpty(appKey)) {
                return 2;
            } else {
                return 1;
            }
        } else {
            if ("APPKEY_ERROR".equals(message)) {
                return 3;
            } else {
                return 2;
            }
        }
    }

    public String getReturnCode() {
        return returnCode == null ? "0" : returnCode;
    }

    public boolean isResultOk() {
        return "1".equals(resultFlag);
    }
}
