/*
 * Times each stage of an OkHttp call and stores the results as text fields on one NetworkLogModel
 * per call. FACTORY builds a fresh listener for every call, so the timestamp fields and the model
 * belong to that single call. The callbacks record System.nanoTime marks and turn the gap since an
 * earlier mark into milliseconds. callEnd or callFailed then computes the total and
 * connection-dependent cost and hands the model to NetworkLogManager. Failures are mapped to
 * numeric codes 1001 to 1013 in respCode, which otherwise holds the HTTP status.
 */
package com.quavatro.cyvozo.network.quality;

import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.network.quality.track.NetworkLogManager;
import com.quavatro.cyvozo.network.quality.track.NetworkLogModel;
import com.quavatro.cyvozo.network.quality.utils.XidUtils;
import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 记录tcp测速信息列表
 */

public class HttpEventListener extends EventListener {

    public static final String TAG = "NetworkQuality";

    public static final String MILLIS_FORMAT="%.3f";
    public static final double NANOS_PER_MILLI=1000000;
    public static final int REQ_CANCEL_EXCEPTION=1001;
    public static final int SOCKET_EXCEPTION=1002;
    public static final int SOCKET_TIMEOUT_EXCEPTION=1003;
    public static final int UNKNOWN_HOST_EXCEPTION=1004;
    public static final int PROTOCOL_EXCEPTION=1005;
    public static final int PORT_UNREACHABLE_EXCEPTION=1006;
    public static final int NOROUTE_TO_HOST_EXCEPTION=1007;
    public static final int MALFORMED_URL_EXCEPTION=1008;
    public static final int HTTP_RETRY_EXCEPTION=1009;
    public static final int CONNECT_EXCEPTION=1010;
    public static final int BIND_EXCEPTION=1011;
    public static final int INVALID_RESPONSE_EXCEPTION=1012;
    public static final int PERMISSION_DENIED_EXCEPTION=1013;
    /**
     * Each create() call takes the next id from an AtomicLong starting at 1, so concurrent calls
     * get distinct ids. It also captures fetchStartTime before OkHttp fires callStart.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        public final AtomicLong nextCallId = new AtomicLong(1L);

        @Override
        public EventListener create(Call call) {
            long callId = nextCallId.getAndIncrement();
            return new HttpEventListener(callId,call.request().url(),System.nanoTime());
        }
    };

    public final long callId;
    public NetworkLogModel networkLogModel;
    public Uri uri;
    public boolean connUnReused;


    /**
     * All times below are System.nanoTime values, so only differences between them mean anything.
     * A field left at 0 means its event never fired, as happens to the DNS and connect fields when
     * a pooled connection is reused.
     */
    public long fetchStartTime;
    public long dnsStartTime;        //dnsStart
    public long dnsEndTime;         //dnsEnd
    public long connectStartTime;   //connectStart
    public long connectEndTime;     //connectEnd
    public long secureConnectstartTime; //secureConnectStart
    public long secureConnectEndTime;  //secureConnectEnd
    public long connectFailedTime;
    public long connectionAcquiredTime; //connectionAcquired
    public long requestHeadersStartTime; //requestHeadersStart
    public long requestHeadersEndTime;  //requestHeadersEnd
    public long responseHeadersStartTime;  //responseHeadersStart
    public long responseHeadersEndTime;   //responseHeadersEnd
    public long requestBodyStartTime; //requestBodyStart
    public long requestBodyEndTime; //requestBodyEnd
    public long responseBodyStartTime; //responseBodyStart
    public long responseBodyEndTime;  //responseBodyEnd
    public long connectionReleasedTime;  //connectionReleased
    public long callEndTime;
    public long callStartTime;
    public long callFailedTime;

    /**
     * networkLogModel and uri must be assigned before initRequest runs, because it reads both.
     */
    public HttpEventListener(long callId,HttpUrl httpUrl,long fetchStartTime){
        this.callId=callId;
        this.fetchStartTime=fetchStartTime;
        networkLogModel=new NetworkLogModel();
        uri =Uri.parse(httpUrl.toString());
        initRequest();
    }


    /**
     * The SocketException branch must stay after BindException, ConnectException,
     * NoRouteToHostException and PortUnreachableException, since those extend it and would
     * otherwise all become 1002. A null exception, or a plain IOException whose message contains
     * none of the three phrases, leaves respCode as it was.
     */
    private void getExceptionCode(IOException ioException){
         if(ioException instanceof ConnectException){ //1010
             networkLogModel.respCode=String.valueOf(CONNECT_EXCEPTION);
        }else if(ioException instanceof SocketTimeoutException){ //1003
             networkLogModel.respCode=String.valueOf(SOCKET_TIMEOUT_EXCEPTION);
         }else if(ioException instanceof UnknownHostException){ //1004

             networkLogModel.respCode=String.valueOf(UNKNOWN_HOST_EXCEPTION);
         }else if(ioException instanceof ProtocolException){ //1005

             networkLogModel.respCode=String.valueOf(PROTOCOL_EXCEPTION);
         }else if(ioException instanceof PortUnreachableException){   //1006
             networkLogModel.respCode=String.valueOf(PORT_UNREACHABLE_EXCEPTION);
         }else if(ioException instanceof NoRouteToHostException){  //1007

             networkLogModel.respCode=String.valueOf(NOROUTE_TO_HOST_EXCEPTION);
         }else if(ioException instanceof MalformedURLException){  //1008

             networkLogModel.respCode=String.valueOf(MALFORMED_URL_EXCEPTION);
         }else if(ioException instanceof HttpRetryException){ //1009

             networkLogModel.respCode=String.valueOf(HTTP_RETRY_EXCEPTION);
         }else if(ioException instanceof BindException){  //1011

             networkLogModel.respCode=String.valueOf(BIND_EXCEPTION);
         }else if(ioException instanceof SocketException){  //1002

             networkLogModel.respCode=String.valueOf(SOCKET_EXCEPTION);
         } else if(ioException!=null){
             String errMsg=ioException.getMessage();
             if(!TextUtils.isEmpty(errMsg)&&errMsg.contains("Canceled")){
                 networkLogModel.respCode=String.valueOf(REQ_CANCEL_EXCEPTION);
             }else if(!TextUtils.isEmpty(errMsg)&&errMsg.contains("Invalid Response")){
                 networkLogModel.respCode=String.valueOf(INVALID_RESPONSE_EXCEPTION);
             }else if(!TextUtils.isEmpty(errMsg)&&errMsg.contains("Permission Denied Response")){
                 networkLogModel.respCode=String.valueOf(PERMISSION_DENIED_EXCEPTION);
             }
        }
    }

    private void initRequest(){
        // fetchStart keeps the raw nanoTime from the factory, not a duration.
        networkLogModel.fetchStart= String.valueOf(fetchStartTime);
        networkLogModel.reqHost=uri.getHost();
        networkLogModel.reqPath=uri.getPath();
        networkLogModel.reqScheme=uri.getScheme();
    }




    private void recordEventLog(String eventName){
        if((eventName.equalsIgnoreCase("callEnd")||eventName.equalsIgnoreCase("callFailed"))&&Trackers.getInstance().getTrackerConfig()!=null){
            String logMsg="Network info: "+networkLogModel.toString();
        }
    }

    /**
     * Converts a nanosecond gap to milliseconds with three decimals. For example, 1,234,567 ns
     * becomes 1.234567 ms and is formatted as "1.235". Any formatting exception yields "0".
     */
    private String safeConvertCost(long val){
        String result="0";
        try{
            result= String.format(Locale.CHINA, MILLIS_FORMAT, val / NANOS_PER_MILLI);
        }catch (Exception ex){
            return "0";
        }
        return result;
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        callEndTime=System.nanoTime();
        // connUnReused is only set by connectStart, which OkHttp skips for pooled connections. A
        // new connection is timed from dnsStart if DNS ran, otherwise from connectStart. A reused
        // connection is timed from the first request header write.
        if(connUnReused){ //连接未被重用
            if(!TextUtils.isEmpty(networkLogModel.dns)){
                // Unlike safeConvertCost, String.valueOf prints the full double. With dnsStart at
                // 2,000,000 ns and callEnd at 52,000,000 ns, this gives "50.0".
                networkLogModel.cost= String.valueOf(((double)(callEndTime-dnsStartTime))/NANOS_PER_MILLI);
            }else{
                networkLogModel.cost= String.valueOf(((double)(callEndTime-connectStartTime))/NANOS_PER_MILLI);
            }
        }else{
            networkLogModel.cost= String.valueOf(((double)(callEndTime-requestHeadersStartTime))/NANOS_PER_MILLI);
        }
        networkLogModel.ucost=networkLogModel.cost;
        // total always spans from callStart. If callStart at 0 ns and callEnd at 80,500,000 ns,
        // total is "80.5".
        networkLogModel.total=String.valueOf(((double)(callEndTime-callStartTime))/NANOS_PER_MILLI);
        recordEventLog("callEnd");
         // Calls whose path is exactly "/log/upload" are timed but never queued in
         // NetworkLogManager.
         if(!TextUtils.equals(networkLogModel.reqPath,"/log/upload")){
              NetworkLogManager.getInstance().addNetworkLogModel(networkLogModel);
         }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // The exception code is written before the timings. A code set earlier by connectFailed
        // can be overwritten here if this exception maps differently.
        getExceptionCode(ioe);
        callFailedTime=System.nanoTime();
        // Uses the same start-point choice as callEnd, so a success and a failure on the same
        // connection type are measured from the same mark.
        if(connUnReused){ //连接未被重用
            if(!TextUtils.isEmpty(networkLogModel.dns)){
                networkLogModel.cost= String.valueOf(((double)(callFailedTime-dnsStartTime))/NANOS_PER_MILLI);
            }else{
                networkLogModel.cost= String.valueOf(((double)(callFailedTime-connectStartTime))/NANOS_PER_MILLI);
            }
        }else{
            // A call that failed before sending its headers is timed from callStart.
            networkLogModel.cost= String.valueOf(((double)(callFailedTime-(requestHeadersStartTime != 0 ? requestHeadersStartTime : callStartTime)))/NANOS_PER_MILLI);
        }
        networkLogModel.ucost=networkLogModel.cost;
        networkLogModel.total=String.valueOf(((double)(callFailedTime-callStartTime))/NANOS_PER_MILLI);
        recordEventLog("callFailed");
        if(!TextUtils.equals(networkLogModel.reqPath,"/log/upload")){
            NetworkLogManager.getInstance().addNetworkLogModel(networkLogModel);
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        callStartTime=System.nanoTime();
        networkLogModel.reqMethod=call.request().method();
        recordEventLog("callStart");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        connectEndTime=System.nanoTime();
        // Measures only the socket connect, including any TLS handshake that happens in between.
        // secureConnect records that handshake separately.
        networkLogModel.connect=safeConvertCost(connectEndTime-connectStartTime);
        recordEventLog("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // OkHttp may retry another route after this event, so a later connectEnd or callFailed can
        // still replace connect or respCode.
        getExceptionCode(ioe);
        connectFailedTime=System.nanoTime();
        networkLogModel.connect=safeConvertCost(connectFailedTime-connectStartTime);
        recordEventLog("connectFailed");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        // connectStartTime is overwritten on each route attempt, so connect and block refer to the
        // last attempt.
        connectStartTime=System.nanoTime();
        // task measures the wait from callStart until network work begins. dnsStart sets it first
        // when DNS runs, so this only fills it when DNS was skipped.
        if(TextUtils.isEmpty(networkLogModel.task ) ){
            networkLogModel.task=safeConvertCost(connectStartTime-callStartTime);
        }
        // Marks the call as having opened its own connection. callEnd, callFailed and
        // requestHeadersStart read this flag to choose their start points.
        connUnReused=true;
        networkLogModel.conReused="0";  //网络连接未被重用(conReused),1(true) or 0(false)
        recordEventLog("connectStart");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        connectionAcquiredTime=System.nanoTime();
        try{
            // Reads the peer address from the live socket. Any failure is only printed and leaves
            // ip unset.
            networkLogModel.ip=((InetSocketAddress)connection.socket().getRemoteSocketAddress()).getAddress().getHostAddress();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        recordEventLog("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        connectionReleasedTime=System.nanoTime();
        recordEventLog("connectionReleased");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        dnsEndTime=System.nanoTime();
        networkLogModel.dns=safeConvertCost(dnsEndTime-dnsStartTime);
        recordEventLog("dnsEnd");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        // Only the last DNS lookup of the call is kept in dnsStartTime and dns.
        dnsStartTime=System.nanoTime();

        // This assignment is unconditional, unlike the empty checks in connectStart and
        // requestHeadersStart, so DNS start takes precedence for task.
        networkLogModel.task=safeConvertCost(dnsStartTime-callStartTime);
        recordEventLog("dnsStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        requestBodyEndTime=System.nanoTime();
        // reqCost is measured from the first header write, not from the body start. It therefore
        // covers headers plus body.
        networkLogModel.reqCost=safeConvertCost(requestBodyEndTime-requestHeadersStartTime);
        // Set only when a body is written. Requests without a body leave totalBytesSent untouched.
        networkLogModel.totalBytesSent= String.valueOf(byteCount);
        recordEventLog("requestBodyEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        requestBodyStartTime=System.nanoTime();
        recordEventLog("requestBodyStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        requestHeadersEndTime=System.nanoTime();
        recordEventLog("requestHeadersEnd");
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        requestHeadersStartTime=System.nanoTime();
        //该字段标识connect后到请求开始的时间差
        if(connUnReused){
            // block is the idle gap between finishing a new connection and writing the first
            // header. It is only meaningful when connectEndTime was set in this call.
            networkLogModel.block=safeConvertCost(requestHeadersStartTime-connectEndTime);
        }

        // This last fallback covers reused connections, where neither dnsStart nor connectStart
        // ran. task then spans callStart to the header write.
        if(TextUtils.isEmpty(networkLogModel.task)){
            networkLogModel.task=safeConvertCost(requestHeadersStartTime-callStartTime);
        }
        // reqStart stores the raw nanoTime mark, not a duration.
        networkLogModel.reqStart= String.valueOf(requestHeadersStartTime);
        recordEventLog("requestHeadersStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        responseBodyEndTime=System.nanoTime();
        // resCost covers the response headers and body. req spans from the first request header
        // write to the last response byte.
        networkLogModel.resCost=safeConvertCost(responseBodyEndTime-responseHeadersStartTime);
        networkLogModel.req=safeConvertCost(responseBodyEndTime-requestHeadersStartTime);
        networkLogModel.totalBytesReceived=String.valueOf(byteCount);
        recordEventLog("responseBodyEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        responseBodyStartTime=System.nanoTime();
        recordEventLog("responseBodyStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        responseHeadersEndTime=System.nanoTime();
        // Both values are wall-clock milliseconds from the response, unlike the nanoTime marks
        // used elsewhere.
        long reqTime=response.sentRequestAtMillis();
        long respTime=response.receivedResponseAtMillis();
        networkLogModel.reqTime=String.valueOf(reqTime);
        networkLogModel.respTime=String.valueOf(respTime);
        // Overwrites any exception code with the HTTP status. A call that later fails while
        // reading the body gets it replaced again in callFailed.
        networkLogModel.respCode=String.valueOf(response.code());
        Headers headers=response.headers();
        if(headers!=null){
            // get returns null when the response has no Content-Length, for example with chunked
            // bodies, so respSize can be null.
            networkLogModel.respSize=headers.get("Content-Length");
        }else{
            networkLogModel.respSize="";
        }


        try{
            TrackerConfig trackerConfig=Trackers.getInstance().getTrackerConfig();
            // uid falls back to the empty string when no tracker config exists. xid is the
            // request's own query parameter and is null if absent.
            String uid="";
            if(trackerConfig!=null){
                uid=trackerConfig.getUid();
            }
            String xid= uri.getQueryParameter("xid");
            // exid is built from the URL path, uid, xid and the request send time. Any exception
            // is printed, leaving exid unset.
            networkLogModel.exid=XidUtils.genXid(uri.getPath(),uid,xid, String.valueOf(reqTime));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        recordEventLog("responseHeadersEnd");

    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        // responseHeadersStartTime is also the start point for resCost in responseBodyEnd.
        responseHeadersStartTime=System.nanoTime();
        recordEventLog("responseHeadersStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        secureConnectEndTime=System.nanoTime();
        // Fires only for HTTPS connections. Plain HTTP leaves secureConnect empty.
        networkLogModel.secureConnect=safeConvertCost(secureConnectEndTime-secureConnectstartTime);
        recordEventLog("secureConnectEnd");
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        secureConnectstartTime=System.nanoTime();
        recordEventLog("secureConnectStart");
    }
}
