/*
 * Hands out report clients. It returns null when no context is given, and otherwise whatever the
 * matching getInstance returns. For ReportGatewayImpl that is one shared instance, so only the
 * first appId takes effect.
 */
package sdk.security.device.core.rpc.report;

import android.content.Context;

import sdk.security.device.core.rpc.report.client.ReportClientApi;
import sdk.security.device.core.rpc.report.client.ReportClientImpl;

public class ReportGatewayFactory {
    public static String defaultKey() {
	    return null;
    }

	public static ReportClientApi createTryReporter(Context context, String appKey) {
		if (context == null) {
			return null;
		} else {
			return ReportClientImpl.getInstance(context, appKey);
		}
	}

	public static ReportGateway createReporter(Context context, String appId) {
		if (context == null) {
            return null;
        } else {
            return ReportGatewayImpl.getInstance(context, appId);
        }
	}
}
