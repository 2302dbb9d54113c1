/*
 * Drives one authentication request for an app id and secret, with tracing keyed by a fresh trace
 * id. request starts the task at once with no Network. requestWithNetworkSwitch first creates a
 * NetworkSwitcher and hands it a callback that carries every request argument. Both paths end in
 * executeRequest, which runs a RequestTask on a TaskExecutor. The public static methods expose
 * private state and steps to those helpers: fetchResult builds, sends and parses the HTTP call,
 * reportResult finishes the trace and notifies the listener, and releaseNetwork frees the switcher
 * held in the shared networkSwitcher field.
 */
package cn.com.chinatelecom.account.api.auth;

import android.content.Context;
import android.net.Network;
import android.os.Build;

import cn.com.chinatelecom.account.api.AuthType;
import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;
import cn.com.chinatelecom.account.api.codec.StringCodec;
import cn.com.chinatelecom.account.api.http.HostConfig;
import cn.com.chinatelecom.account.api.http.HttpClient;
import cn.com.chinatelecom.account.api.http.RequestConfig;
import cn.com.chinatelecom.account.api.http.RequestConfigBuilder;
import cn.com.chinatelecom.account.api.util.CommonUtils;
import cn.com.chinatelecom.account.api.util.Constants;
import cn.com.chinatelecom.account.api.util.EnvInfo;
import cn.com.chinatelecom.account.api.util.IdUtils;
import cn.com.chinatelecom.account.api.util.RequestBuilder;
import cn.com.chinatelecom.account.api.util.ResultHelper;
import cn.com.chinatelecom.account.api.util.TraceLogger;

import org.json.JSONObject;

public final class AuthSession {
    public static final String TAG = "a";
    public Context context;
    public String appId;
    public String appSecret;
    public boolean done = false;
    /**
     * Replaced on each requestWithNetworkSwitch call; stays null if only request has run, in which
     * case releaseNetwork does nothing.
     */
    public NetworkSwitcher networkSwitcher;

    public AuthSession(Context context, String appId, String appSecret) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * The total timeout from the settings becomes the task timeout, and the trace records the
     * detected network type before the task starts.
     */
    public final void request(String requestData, CtSetting ctSetting, int authType, ResultListener resultListener) {
        final int totalTimeout = CtSetting.getTotalTimeout(ctSetting);
        final String traceId = IdUtils.newTraceId();
        String deviceId = IdUtils.getDeviceId(this.context);
        final String authTypeName = CommonUtils.authTypeName(authType);
        TraceLogger.get(traceId).setDeviceId(deviceId).setAuthType(authTypeName).setNetworkType(EnvInfo.getNetworkType(this.context)).setExtraInfo(EnvInfo.getExtraInfo(this.context));
        executeRequest(requestData, ctSetting, null, resultListener, totalTimeout, traceId, authTypeName, authType);
    }

    public final void requestWithNetworkSwitch(String requestData, CtSetting ctSetting, int authType, ResultListener resultListener) {
        final int totalTimeout = CtSetting.getTotalTimeout(ctSetting);
        final String traceId = IdUtils.newTraceId();
        String deviceId = IdUtils.getDeviceId(this.context);
        final String authTypeName = CommonUtils.authTypeName(authType);
        // The network type is recorded as the literal BOTH rather than the detected type, because
        // the network is picked later by the switcher.
        TraceLogger.get(traceId).setDeviceId(deviceId).setAuthType(authTypeName).setNetworkType("BOTH").setExtraInfo(EnvInfo.getExtraInfo(this.context));
        // On API 21 and above the switcher gets a SwitchNetworkCallback holding the same trace id,
        // timeout and arguments, so the request can continue from there; older versions take the
        // legacy path below.
        if (Build.VERSION.SDK_INT >= 21) {
            this.networkSwitcher = new NetworkSwitcher(this.context);
            this.networkSwitcher.switchNetwork(new SwitchNetworkCallback(this, totalTimeout, requestData, ctSetting, resultListener, traceId, authTypeName, authType));
            return;
        }
        this.networkSwitcher = new NetworkSwitcher(this.context);
        // The legacy switch is always given the primary URL, whatever authType is, with the host
        // placeholder replaced by the override when one is set.
        String url = RequestBuilder.primaryUrl();
        String requestUrl = EnvInfo.getHostOverride() != null
                ? url.replace(StringCodec.decode(Constants.HOST_PLACEHOLDER), EnvInfo.getHostOverride()) : url;
        this.networkSwitcher.switchNetworkLegacy(new LegacySwitchNetworkCallback(this, totalTimeout, requestData, ctSetting, resultListener, traceId, authTypeName, authType), requestUrl);
    }

    private void executeRequest(String requestData, CtSetting ctSetting, Network network, ResultListener resultListener, long timeout, String traceId, String authTypeName, int authType) {
        new TaskExecutor().execute(new RequestTask(this, timeout, requestData, ctSetting, network, traceId, authTypeName, authType, resultListener));
    }

    public static boolean markDone(AuthSession authSession, boolean z) {
        authSession.done = true;
        return true;
    }

    public static Context getContext(AuthSession authSession) {
        return authSession.context;
    }

    public static String getAppId(AuthSession authSession) {
        return authSession.appId;
    }

    public static String getAppSecret(AuthSession authSession) {
        return authSession.appSecret;
    }

    /**
     * Fills in and flushes the trace before building the result string; a null listener receives
     * nothing, but the trace is still flushed.
     */
    public static void reportResult(AuthSession authSession, int code, String message, String traceId, long elapsed, String detail, ResultListener resultListener) {
        TraceLogger.get(traceId).setCode(code).setMessage(message).setElapsed(elapsed).setDetail(detail);
        TraceLogger.flush(traceId);
        String result = ResultHelper.buildResult(code, message, traceId);
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    /**
     * Lets other classes reach the private executeRequest for this session.
     */
    public static void startRequest(AuthSession authSession, String requestData, CtSetting ctSetting, Network network, ResultListener resultListener, long timeout, String traceId, String authTypeName, int authType) {
        authSession.executeRequest(requestData, ctSetting, network, resultListener, timeout, traceId, authTypeName, authType);
    }

    public static void releaseNetwork(AuthSession authSession) {
        if (authSession.networkSwitcher != null) {
            authSession.networkSwitcher.release();
        }
    }

    public static JSONObject doFetchResult(AuthSession authSession, Context context, String appId, String appSecret, String requestData, CtSetting ctSetting, Network network, String traceId, String tag, int authType) {
        return authSession.fetchResult(context, appId, appSecret, requestData, ctSetting, network, traceId, tag, authType);
    }

    /**
     * Builds the request for the chosen endpoint, posts it and parses the reply; any Throwable on
     * the way is caught and turned into the exception result, so the method itself does not throw.
     */
    private JSONObject fetchResult(Context context, String appId, String appSecret, String requestData, CtSetting ctSetting, Network network, String traceId, String tag, int authType) {
        String params;
        JSONObject result;
        try {
            long time = CommonUtils.getTime(context);
            String url;
            // AuthType.DEFAULT selects the primary URL and parameter builder; any other value
            // selects the secondary pair.
            if (authType == AuthType.DEFAULT) {
                url = RequestBuilder.primaryUrl();
                params = RequestBuilder.primaryParams(context, appId, appSecret, requestData, time, "");
            } else {
                url = RequestBuilder.secondaryUrl();
                params = RequestBuilder.secondaryParams(context, appId, appSecret, requestData, time, "");
            }
            if (EnvInfo.getHostOverride() != null) {
                url = url.replace(StringCodec.decode(Constants.HOST_PLACEHOLDER), EnvInfo.getHostOverride());
            }
            // The built params are JSON: "p" is sent as the request body and "k" is kept to parse
            // the response; a missing field gives an empty string through optString.
            JSONObject paramsJson = new JSONObject(params);
            String encryptedParams = paramsJson.optString("p");
            String key = paramsJson.optString("k");
            RequestConfigBuilder builder = new RequestConfigBuilder();
            builder.setTag(tag);
            // Gives the request the shared host configuration together with the decoded
            // placeholder that the URL may contain.
            builder.setHostConfig(false, HostConfig.get(), StringCodec.decode(Constants.HOST_PLACEHOLDER));
            builder.setTraceId(traceId);
            builder.setNetwork(network);
            builder.setConnectTimeout(CtSetting.getConnTimeout(ctSetting));
            builder.setReadTimeout(CtSetting.getReadTimeout(ctSetting));
            RequestConfig config = builder.build();
            // The response is parsed with key k on the same network, then recorded in the trace
            // together with the sent body.
            result = CommonUtils.parseResponse(context, new HttpClient(context).request(url, encryptedParams, 1, config), key, network, true, traceId);
            TraceLogger.recordResponse(traceId, result, encryptedParams);
        } catch (Throwable th) {
            result = ResultHelper.exceptionResult();
            // Detail is the throwable's message after the "gpm ：" prefix, so a throwable with a
            // null message yields "gpm ：null"; the trace code is set to 80102.
            TraceLogger.get(traceId).setDetail(new StringBuilder("gpm ：").append(th.getMessage()).toString()).setCode(80102).setMessage(StringCodec.decode(ResultHelper.MSG_EXCEPTION));
            CtAuth.warn(TAG, "GPM Throwable", th);
        }
        return result;
    }
}
