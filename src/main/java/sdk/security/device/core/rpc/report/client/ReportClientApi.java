/*
 * Declares the client-side reporting contract over the module's own models: an interruptible
 * report call and a boolean log send.
 */
package sdk.security.device.core.rpc.report.client;

import org.json.JSONException;

import sdk.security.device.core.rpc.report.model.DataReportResponse;
import sdk.security.device.core.rpc.report.model.ReportRequest;

public interface ReportClientApi {
    DataReportResponse report(ReportRequest request) throws InterruptedException;

    boolean sendLog(String message) throws JSONException;
}
