/*
 * Adapts this package's report models to the shared report gateway: report converts a
 * ReportRequest with ReportConverter, passes it to the gateway and converts the result back, while
 * sendLog passes straight through. getInstance must first run with a non-null context, because
 * both methods use the static delegate it sets.
 */
package sdk.security.device.core.rpc.report.client;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

import sdk.security.device.core.rpc.report.ReportGateway;
import sdk.security.device.core.rpc.report.ReportGatewayFactory;
import sdk.security.device.core.rpc.report.model.DataReportResponse;
import sdk.security.device.core.rpc.report.model.ReportConverter;
import sdk.security.device.core.rpc.report.model.ReportRequest;

public class ReportClientImpl implements ReportClientApi {
    /**
     * Null until the first getInstance call with a context, then the gateway from
     * ReportGatewayFactory.createReporter.
     */
    public static ReportGateway delegate;
    public static ReportClientApi instance = null;

    public static ReportClientApi getInstance(Context context, String appKey) {
        if (context == null) {
            return null;
        }
        // Only the first call with a non-null context creates the delegate, so later appKey values
        // are ignored.
        if (instance == null) {
            delegate = ReportGatewayFactory.createReporter(context, appKey);
            instance = new ReportClientImpl();
        }
        return instance;
    }

    @Override
    public DataReportResponse report(ReportRequest reportRequest) throws InterruptedException {
        DataReportRequest request = ReportConverter.toRequest(reportRequest);
        // Blocks until the gateway returns. A null result goes to the converter unchanged.
        DataReportResult result = delegate.report(request);

        return ReportConverter.toResponse(result);
    }

    @Override
    public boolean sendLog(String message) throws JSONException {
        // The gateway returns false for an empty message or when its remote call gives no answer.
        return delegate.sendLog(message);
    }
}
