/*
 * Receives the outcome of a network switch for a pre-code request and holds everything needed to
 * continue it. onStart reports code 80800 with a fixed elapsed time of 2500, and onProgress
 * reports 80801 with the given elapsed time; both release the session's network first. onPreCode
 * either continues the request on the given network with the time left or, if too little is left,
 * releases the network and reports 80000.
 */
package cn.com.chinatelecom.account.api.precode;

import android.content.Context;
import android.net.Network;

import cn.com.chinatelecom.account.api.auth.AuthCallback;
import cn.com.chinatelecom.account.api.codec.StringCodec;
import cn.com.chinatelecom.account.api.util.ResultHelper;
import cn.com.chinatelecom.account.api.util.TraceLogger;

public final class PreCodeCallback implements AuthCallback {
    public PreCodeSession session;
    public String traceId;
    public int totalTimeout;
    public Context context;
    public String appId;
    public String appSecret;
    public PreCodeListener listener;

    public PreCodeCallback(PreCodeSession session, String traceId, int totalTimeout, Context context, String appId, String appSecret, PreCodeListener listener) {
        this.session = session;
        this.traceId = traceId;
        this.totalTimeout = totalTimeout;
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.listener = listener;
    }

    @Override
    public final void onStart() {
        PreCodeSession.releaseNetwork(this.session);
        PreCodeSession.reportResult(this.session, 80800, StringCodec.decode(ResultHelper.MSG_NETWORK_TIMEOUT), this.traceId, 2500, "", this.listener);
    }

    @Override
    public final void onProgress(long elapsed) {
        PreCodeSession.releaseNetwork(this.session);
        PreCodeSession.reportResult(this.session, 80801, StringCodec.decode(ResultHelper.MSG_NETWORK_ERROR), this.traceId, elapsed, "", this.listener);
    }

    @Override
    public final void onPreCode(Network network, long elapsed) {
        // The elapsed time is recorded before either branch, so the trace has it whether the
        // request continues or stops.
        TraceLogger.get(this.traceId).setElapsed(elapsed);
        // Only continue when enough of the total timeout is left.
        long remaining = this.totalTimeout - elapsed;
        // Example: totalTimeout 3000 and elapsed 1200 leave 1800, which becomes the request
        // timeout; elapsed 2950 leaves 50, not above 100, so 80000 is reported.
        if (remaining > 100) {
            PreCodeSession.startRequest(this.session, this.context, this.appId, this.appSecret, network, remaining, this.traceId, "preCodeByJs", this.listener);
        } else {
            PreCodeSession.releaseNetwork(this.session);
            PreCodeSession.reportResult(this.session, 80000, StringCodec.decode(ResultHelper.MSG_REQUEST_TIMEOUT), this.traceId, elapsed, "", this.listener);
        }
    }
}
