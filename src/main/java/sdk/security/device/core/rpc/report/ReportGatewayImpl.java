/*
 * Sends device reports and log messages through two remote service fields, both built in the
 * constructor from one factory and one appId config. getInstance hands out a single shared
 * instance. report runs the call on a new thread and polls the static lastResult and lastError
 * fields until one is set or about five minutes pass, so the caller blocks meanwhile.
 */
package sdk.security.device.core.rpc.report;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.w;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.security.device.core.rpc.util.ReportTextUtil;

public class ReportGatewayImpl implements ReportGateway {
	public w factory = null;
	public BugTrackMessageService bugTrackService = null;
	public DataReportService dataReportService = null;
	public static ReportGatewayImpl instance = null;
	public static volatile DataReportResult lastResult = null;
	public static volatile Throwable lastError = null;

    public ReportGatewayImpl(Context context, String appId) {
        aa config = new aa();
        config.a(appId);
        factory = new h(context);
        bugTrackService = factory.a(BugTrackMessageService.class, config);
        dataReportService = factory.a(DataReportService.class, config);
    }

    /**
     * The first call's context and appId build the instance; later calls return that instance, and
     * their arguments have no effect.
     */
    public synchronized static ReportGatewayImpl getInstance(Context context, String appId) {
    	if (null == instance) {
    		instance = new ReportGatewayImpl(context, appId);
    	}
    	return instance;
    }

	@Override
	public boolean sendLog(String message) throws JSONException {
        if (ReportTextUtil.isEmpty(message)) {
            return false;
        }
        boolean result = false;
        // False comes back for an empty message, a missing service, a call that throws or an empty
        // reply.
        if (bugTrackService != null) {
            String json = null;
            try {
                json = bugTrackService.logCollect(ReportTextUtil.buildLogParam(message));
            } catch (Throwable e) {
                json = null;
            }
            if (!ReportTextUtil.isEmpty(json)) {
                // A reply that is not JSON, or that has no "success" key, throws JSONException out
                // of this method.
                JSONObject object = new JSONObject(json);
                result = (Boolean) object.get("success");
            }
        }
		return result;
	}

	/**
	 * Synchronized, so one call at a time uses lastResult and gets its own result.
	 */
	@Override
	public synchronized DataReportResult report(final DataReportRequest request) throws InterruptedException {
      if (null == request) {
    	  return null;
      }
      final DataReportService reportService = dataReportService;
      if (reportService != null) {
    	  // Clearing both fields first keeps a previous call's outcome from ending this wait at
    	  // once.
    	  lastResult = null;
    	  lastError = null;
    	  new Thread(new Runnable() {
			@Override
			public void run() {
				// A failure leaves lastResult null and sets lastError, so the caller stops waiting
				// and gets null.
				try {
					DataReportResult result = reportService.report(request);
					lastResult = result;
				} catch (Throwable e) {
					lastError = e;
				}
			}
		}).start();
    	  // poll for the background result for up to five minutes
    	  int maxWait = 60 * 1000 * 5;
		  while(null == lastResult && null == lastError){
			  // maxWait starts at 300000 ms and drops by 50 per sleep, so it is still zero after
			  // 6000 sleeps; the loop breaks only after the 6001st, about 300 seconds in.
			  if (maxWait < 0) {
				  break;
			  }
			  Thread.sleep(50);
			  maxWait -= 50;
		  }
      }
	  // This is null when the service is missing, when the call failed, or when time ran out
	  // first.
	  return lastResult;
	}
}
