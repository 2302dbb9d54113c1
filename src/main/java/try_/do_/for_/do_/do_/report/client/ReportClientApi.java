package try_.do_.for_.do_.do_.report.client;

import org.json.JSONException;

import try_.do_.for_.do_.do_.report.model.DataReportResponse;
import try_.do_.for_.do_.do_.report.model.ReportRequest;

/**
 * Client-side view of reporting that uses this package's own model types.
 */
public interface ReportClientApi {
    DataReportResponse report(ReportRequest request) throws InterruptedException;

    boolean sendLog(String message) throws JSONException;
}
