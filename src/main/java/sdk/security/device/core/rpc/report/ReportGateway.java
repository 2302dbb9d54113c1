/*
 * Declares the reporting contract: report sends a DataReportRequest and may wait, and sendLog
 * posts one message and says whether it succeeded.
 */
package sdk.security.device.core.rpc.report;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

public interface ReportGateway {
	DataReportResult report(DataReportRequest request) throws InterruptedException;
	
	boolean sendLog(String message) throws JSONException;
}
