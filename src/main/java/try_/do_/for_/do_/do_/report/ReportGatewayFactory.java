package try_.do_.for_.do_.do_.report;

import android.content.Context;

import try_.do_.for_.do_.do_.report.client.ReportClientApi;
import try_.do_.for_.do_.do_.report.client.ReportClientImpl;

public class ReportGatewayFactory {
    public static String defaultKey() {
	    // Always returns null.
	    return null;
    }

	/**
	 * Null for a null context. Otherwise the shared client, and only the first call's appKey takes
	 * effect.
	 */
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
