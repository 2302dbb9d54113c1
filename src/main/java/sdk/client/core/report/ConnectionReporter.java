/*
 * Forwards the outcome of each request to the shared StatsReporter, tagged with this app's package
 * signature and the fixed report channel. The success and error callbacks build identical reports,
 * so the two can be told apart only by the status and sub codes passed in.
 */
package sdk.client.core.report;

import android.content.Context;
import android.os.SystemClock;

import sdk.client.core.StringUtils;
import sdk.client.core.callback.RequestListener;
import sdk.client.core.stats.StatsReporter;
import oaid.util.PermissionUtils;

public class ConnectionReporter implements RequestListener {

    public Context context;

    public ConnectionReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestFinished(int statusCode, int protocol, String host,
                                  String method, int subCode, long contentLength,
                                  long uploadTime, long totalTime) {
        String packageSign = PermissionUtils.getPackageSign(context);
        // uploadTime and totalTime are subtracted from SystemClock.uptimeMillis, so callers must
        // pass timestamps from that clock rather than durations; a totalTime of 10000 at uptime
        // 10350 gives a downloadTime of 350.
        long downloadTime = SystemClock.uptimeMillis() - totalTime;
        long pend  = SystemClock.uptimeMillis() - uploadTime;
        StatsReporter.getInstance().report(
                statusCode,
                protocol,
                host,
                method,
                packageSign,
                subCode,
                0,
                StringUtils.REPORT_CHANNEL,
                contentLength,
                pend,
                downloadTime,
                false,
                1);
    }

    @Override
    public void onRequestError(int statusCode, int protocol, String host,
                               String method, int subCode, long contentLength,
                               long uploadTime, long totalTime) {
        String packageSign = PermissionUtils.getPackageSign(context);
        // Same timing arithmetic as onRequestFinished, so error reports carry elapsed times
        // measured the same way.
        long downloadTime = SystemClock.uptimeMillis() - totalTime;
        long pend  = SystemClock.uptimeMillis() - uploadTime;
        StatsReporter.getInstance().report(
                statusCode,
                protocol,
                host,
                method,
                packageSign,
                subCode,
                0,
                StringUtils.REPORT_CHANNEL,
                contentLength,
                pend,
                downloadTime,
                false,
                1);
    }
}
